/*
 * Builds a two-button dialog from the exchange_goods_ok_dialog layout. The Builder stores the
 * positive and negative listeners. create() inflates the layout into a dialog styled
 * custom_progress_theme and routes confirm and cancel clicks to those listeners with
 * BUTTON_POSITIVE and BUTTON_NEGATIVE. show() then displays the dialog built by the last create()
 * call.
 */
package com.melmevex.five_gapp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

import java.math.BigDecimal;

public class ExchangeGoodOkDialog extends Dialog{

	public ExchangeGoodOkDialog(Context context, int theme) {
        super(context, theme);
    }

    public ExchangeGoodOkDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private TextView titleText;
        public EditText edit_title,edit_content;
        public View layout;
        public Button confirm,cancle;

		ExchangeGoodOkDialog dialog;
		

        DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        public Builder setPositiveButton(int positiveButtonBgId,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(Drawable positiveButtonBg,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        
        public Builder setNegativeButton(int negativeButtonBgId,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(Drawable negativeButtonBg,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public ExchangeGoodOkDialog create() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Listeners are read once here, so setPositiveButton and setNegativeButton must be
            // called before create(). Each create() call builds a new dialog and replaces the one
            // show() uses.
            dialog = new ExchangeGoodOkDialog(context, R.style.custom_progress_theme);
            layout = inflater.inflate(R.layout.exchange_goods_ok_dialog, null); // 加载自定义的布局文件
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            confirm = (Button)layout.findViewById(R.id.confirm);
            cancle = (Button)layout.findViewById(R.id.cancle);
            
            

            // 设置确认按钮
            if (positiveButtonClickListener != null) {
                // Only attached when a positive listener exists. The dialog is passed to the
                // listener and not dismissed here, so the listener decides whether to close it.
                confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    	positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            // 设置取消按钮
            if (negativeButtonClickListener != null) {
            	// Same rule for cancel: with no negative listener this button gets no click
            	// handler.
            	cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Does nothing until create() has assigned dialog.
         */
        public void show(){
        	 if (dialog != null) { 
            	 dialog.show(); 
             } 
        }
        
        //获取总金额
        public double getValue(String number,String unit_Price){
            // Example: getValue("3", "2.5") parses both with Double.valueOf and returns 7.5; null
            // or non-numeric strings throw from the parse.
            double unitprice = Double.valueOf(unit_Price);
            double num = Double.valueOf(number);
            double value = mul(unitprice, num);
            return value;
        }
        
        /**
         * Going through Double.toString and BigDecimal multiplies the short decimal forms, e.g.
         * mul(1.1, 1.1) gives 1.21 instead of the double product 1.2100000000000002.
         */
        public double mul(double d1,double d2){ 
            BigDecimal bd1 = new BigDecimal(Double.toString(d1)); 
            BigDecimal bd2 = new BigDecimal(Double.toString(d2)); 
            return bd1.multiply(bd2).doubleValue(); 
        } 
    }
}
