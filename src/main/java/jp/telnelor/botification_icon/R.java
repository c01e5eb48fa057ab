package jp.telnelor.botification_icon;

public final class R {
    public static final class drawable {
        public static final int notification = 2131165326;
        public static final int notification_small = 2131165335;

        private drawable() {
        }
    }

    private R() {
    }
}
