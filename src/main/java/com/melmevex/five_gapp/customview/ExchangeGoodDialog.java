/*
 * Builds a dialog where the user picks how many of a points-priced item to exchange. The Builder
 * gathers the title, stock left, starting quantity, unit price, the user's points and the two
 * listeners. create() inflates the layout, shows quantity, total and points, and wires the plus
 * and minus images to change goodsNum and recompute goodsCost. Confirm compares goodsCost with the
 * points and calls the positive listener only if they suffice. The caller can then read the chosen
 * quantity and total through getGoodsNum and getGoodsCost, which the click handlers keep current.
 */
package com.melmevex.five_gapp.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevex.five_gapp.R;

import java.math.BigDecimal;

public class ExchangeGoodDialog extends Dialog{

	public ExchangeGoodDialog(Context context, int theme) {
        super(context, R.style.custom_progress_theme);  
        this.context = context;
    }

	private Context context;

    public ExchangeGoodDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static class Builder {
        Context context;
        private String title;
        private TextView titleText;
        public EditText edit_title,edit_content;
        public View layout;
        TextView cost;
        public Button confirm,cancle;
        
        EditText goods_num;
        /**
         * goodsNum is the quantity shown in goods_num. goodsCost is kept equal to goodsNum *
         * unit_price by create() and the click handlers, and goodsLastNum is the upper limit the
         * add button respects.
         */
        int goodsNum,goodsCost,goodsLastNum;//积分商品数量,总价格,积分商品剩余数量
        String myIntegral;//我的积分
        private ImageView add, minus;
        private TextView my_integral ;
		ExchangeGoodDialog dialog;
		
		 int  unit_price;//单个价格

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
        
        public Builder setGoodsLstNum(int goodsLastNum) {
            this.goodsLastNum = goodsLastNum;
            return this;
        }

        public Builder setGoodsNum(int goodsNum) {
            this.goodsNum = goodsNum;
            return this;
        }
        
        /**
         * Any value set here is overwritten in create(), which recomputes the total from goodsNum
         * and unit_price.
         */
        public Builder setGoodsCost(int goodsCost) {
            this.goodsCost = goodsCost;
            return this;
        }
        
        public Builder setMyIntegral(String myIntegral) {
            this.myIntegral = myIntegral;
            return this;
        }
        
        
        public Builder setUnitPrice(int unit_price) {
            this.unit_price = unit_price;
            return this;
        }

        public int getGiftNum()
        {
        	return goodsNum;
        }
        
        public int getGoodsCost()
        {
        	return goodsCost;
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

        public int getGoodsNum() {
			return goodsNum;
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

        /**
         * Setters belong before this call, because it reads title, points, quantity, price and
         * listeners once to fill the views. Later setter calls change the fields but not the texts
         * already shown.
         */
        public ExchangeGoodDialog create() {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new ExchangeGoodDialog(context);
            layout = inflater.inflate(R.layout.give_gift_dialog, null); // 加载自定义的布局文件
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            titleText = (TextView) layout.findViewById(R.id.gift_name);
            minus = (ImageView)layout.findViewById(R.id.minus);
            add = (ImageView)layout.findViewById(R.id.add);          
            goods_num = (EditText)layout.findViewById(R.id.goods_num);
            cost = (TextView)layout.findViewById(R.id.cost);
            my_integral = (TextView)layout.findViewById(R.id.my_integral);

            goods_num.setText(goodsNum+"");
            // Example: setGoodsNum(2) with setUnitPrice(50) shows a quantity of 2 and a total of
            // 100.
            goodsCost = goodsNum * unit_price;
            cost.setText(goodsCost+"");
            // Missing points show as "0", and the confirm check below treats them the same way.
            my_integral.setText(TextUtils.isEmpty(myIntegral)?"0":myIntegral);
            
            add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Increments only while stock left exceeds the current quantity, so the
					// quantity stops at goodsLastNum. With stock 3 and price 50, a press takes 2
					// to 3 (total 150), and further presses change nothing.
					if(goodsLastNum>goodsNum){//剩余数量大于购买数量
						goodsNum ++;
						goods_num.setText(goodsNum+"");
						 goodsCost = goodsNum * unit_price;
				            cost.setText(goodsCost+"");
					}									
				}
			});      
            minus.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The floor is 1, so a quantity of 1 is left as is. A starting value below 1
					// from setGoodsNum is not clamped: minus leaves it and only add raises it.
					if(goodsNum>1){
						goodsNum--;
						goods_num.setText(goodsNum+"");
						 goodsCost = goodsNum * unit_price;
				            cost.setText(goodsCost+"");
					}					
				}
			});

            confirm = (Button)layout.findViewById(R.id.confirm);
            cancle = (Button)layout.findViewById(R.id.cancle);
            
            titleText.setText(title);

            // 设置确认按钮
            if (positiveButtonClickListener != null) {
            	// Without a positive listener the confirm button gets no click handler here, so
            	// tapping it does nothing.
            	confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// 未设置积分时按0计算，与显示一致
                    	int myPoints = TextUtils.isEmpty(myIntegral) ? 0 : Integer.valueOf(myIntegral);
                    	// Example: a total of 150 with points "120" shows the toast and keeps the
                    	// dialog open, while with "200" the listener runs. The listener receives
                    	// the dialog and BUTTON_POSITIVE and must dismiss it itself, as nothing
                    	// here does. A non-numeric points string makes Integer.valueOf throw
                    	// NumberFormatException.
                    	if(goodsCost>myPoints){//超出我的积分
		    				Toast.makeText(context, "积分不足", Toast.LENGTH_SHORT).show();
		    			}else{
		    				positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
		    			}
						
					
                    }
                });
            }
            // 设置取消按钮
            if (negativeButtonClickListener != null) {
            	cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Cancel does not dismiss the dialog either; the negative listener
                    	// receives it with BUTTON_NEGATIVE and decides.
                    	negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Has an effect only after create() has assigned dialog; before that it does nothing.
         */
        public void show(){
        	 if (dialog != null) { 
            	 dialog.show(); 
             } 
        }
        
        //获取总金额
        public double getValue(String number,String unit_Price){
            // Parses both strings with Double.valueOf, so null throws NullPointerException and
            // non-numeric text throws NumberFormatException, then multiplies through mul.
            double unitprice = Double.valueOf(unit_Price);
            double num = Double.valueOf(number);
            double value = mul(unitprice, num);
            return value;
        }
        
        /**
         * Multiplies the decimal string forms of both doubles with BigDecimal, so mul(0.1, 3)
         * returns 0.3 where plain double arithmetic gives 0.30000000000000004.
         */
        public double mul(double d1,double d2){ 
            BigDecimal bd1 = new BigDecimal(Double.toString(d1)); 
            BigDecimal bd2 = new BigDecimal(Double.toString(d2)); 
            return bd1.multiply(bd2).doubleValue(); 
        } 
    }
}
