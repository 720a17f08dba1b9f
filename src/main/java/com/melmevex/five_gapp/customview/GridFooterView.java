/*
 * Footer for a grid that shows its load-more state with a progress bar and a text line. Both
 * constructors inflate load_more_footer into this layout and start in MORE. Callers then switch
 * between the four status constants with setStatus and read the current one back with getStatus.
 */
package com.melmevex.five_gapp.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

public class GridFooterView extends LinearLayout{

	 public static final int HIDE = 0x0000;  
	    public static final int MORE = 0x0001;  
	    public static final int LOADING = 0x0002;  
	    public static final int LOADAll = 0x0003; 
	      
	    private ProgressBar progressBar;  
	      
	    private TextView textView;  
	    private Context mContext;  
	    private int curStatus;  
	  
	    public GridFooterView(Context context, AttributeSet attrs) {  
	        super(context, attrs);  
	        mContext = context;  
	        init();  
	    }  
	  
	    public GridFooterView(Context context) {  
	        super(context);  
	        mContext = context;  
	        init();  
	    }  
	    private void init(){  
	        // Inflating with attachToRoot true puts the layout's views under this LinearLayout,
	        // which is why findViewById on this view finds them. setStatus needs both fields
	        // assigned first.
	        LayoutInflater.from(mContext).inflate(R.layout.load_more_footer, this, true);  
	        progressBar = (ProgressBar)findViewById(R.id.load_more_progressBar);  
	        textView = (TextView)findViewById(R.id.no_more_textView);  
	        setStatus(MORE);  
	    }  
	    /**
	     * Stores the value before the switch, so an unknown status is still returned by getStatus
	     * but leaves the views as they were. HIDE only sets this view GONE, and each other state
	     * sets it VISIBLE again, so leaving HIDE brings the footer back.
	     */
	    public void setStatus(int i_status){  
	        curStatus = i_status;  
	        switch(i_status){  
	        case HIDE:  
	            this.setVisibility(View.GONE);  
	            break;  
	        case MORE:  
	            progressBar.setVisibility(View.GONE);  
	            textView.setVisibility(View.VISIBLE);  
	            textView.setText("加载更多");  
	            this.setVisibility(View.VISIBLE);  
	            break;  
	        case LOADING:  
	            progressBar.setVisibility(View.VISIBLE);  
	            textView.setVisibility(View.VISIBLE);  
	            textView.setText("正在加载...");  
	            this.setVisibility(View.VISIBLE);  
	            break; 
	        case LOADAll:  
	            progressBar.setVisibility(View.GONE);  
	            textView.setVisibility(View.VISIBLE);  
	            textView.setText("已全部加载");  
	            this.setVisibility(View.VISIBLE);  
	            break; 
	        default:  
	            break;  
	        }  
	    }  
	  
	    public int getStatus(){  
	        return curStatus;  
	    } 
}
