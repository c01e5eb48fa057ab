/*
 * A two-button row built from XML layout inflation: once inflation finishes it looks up its cancel
 * and confirm text views, and callers then set each one's label, text color and click listener
 * through thin setters.
 */
package com.dialog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.splits.installer.R;

public class DlgTwoBtn extends LinearLayout
{
	private TextView cancelButton ;
	private TextView sureButton ;
	
    /**
     * The layout inflater calls this two-argument constructor; the child buttons do not exist yet
     * at this point.
     */
    public DlgTwoBtn( Context context , AttributeSet attrs ) 
    {
    	super( context , attrs) ;
    }
    
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate() ;
    	
    	// Both fields stay null until this runs, so calling any setter earlier throws
    	// NullPointerException.
    	cancelButton = findViewById(R.id.dlg_two_btn_cancel) ;
    	sureButton = findViewById(R.id.dlg_two_btn_sure) ;
    }
    
    public void setCancelText( CharSequence text )
    {
    	cancelButton.setText( text ) ;
    }
    
    public void setSureText( CharSequence text )
    {
    	sureButton.setText( text ) ;
    }
    
    public void setCancelColor( int color )
    {
    	cancelButton.setTextColor( color ) ;
    }
    
    public void setSureColor( int color )
    {
    	sureButton.setTextColor( color ) ;
    }
    
    public void setCancelClick( OnClickListener click )
    {
    	cancelButton.setOnClickListener( click ) ;
    }
    
    public void setSureClick( OnClickListener click )
    {
    	sureButton.setOnClickListener( click ) ;
    }
}
