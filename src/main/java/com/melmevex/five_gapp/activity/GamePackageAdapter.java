/*
 * Binds a list of gift-package rows, each a string map, to list items showing an icon, a name, a
 * remaining count and a status label. getView reuses rows through a ViewHolder, loads the icon and
 * name, then hands the map to packageStatus. packageStatus picks the label's text, color and
 * background from a fixed order of checks and writes the remaining count, with that label, into
 * the count line. setData only swaps the backing list, so a caller must notify the adapter
 * afterwards for the list to redraw.
 */
package com.melmevex.five_gapp.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmevex.five_gapp.R;
import com.melmevex.five_gapp.utils.DisplayImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GamePackageAdapter  extends BaseAdapter{
	private LayoutInflater inflater;
	private boolean isShowBtn = true;
	ArrayList<HashMap<String, String>> gamePackageList;
	private Context mContext;
	class ViewHolder{
        ImageView package_icon;
        TextView package_name;
        TextView package_num;
        TextView game_package_state;
    }
	
	public GamePackageAdapter(Context mContext,ArrayList<HashMap<String, String>> gamePackageList){
		this.mContext = mContext;
		inflater=LayoutInflater.from(mContext);
		this.gamePackageList = gamePackageList;
	}
	
    public void setData(ArrayList<HashMap<String, String>> gamePackageList)
    {
        this.gamePackageList = gamePackageList;  
    }  
    public ArrayList<HashMap<String, String>> getData()
    {
        return gamePackageList;  
    }
	@Override
	public int getCount() {
		// Counts whichever list was last passed to the constructor or to setData.
		return gamePackageList.size();
	}
   public void setIsShowGamePackageState(boolean isShowBtn){
	   this.isShowBtn = isShowBtn; 
   }
	@Override
	public Object getItem(int position) {
		return gamePackageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so after setData the same id can name a different package.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder holder = null;   

		  if (convertView == null) {                      
                holder=new ViewHolder();  
                convertView = inflater.inflate(R.layout.integral_exchange_game_package_list_item, null);
                holder.package_icon = (ImageView)convertView.findViewById(R.id.package_icon);
                holder.package_name= (TextView)convertView.findViewById(R.id.package_name);
                holder.package_num= (TextView)convertView.findViewById(R.id.package_num);
                holder.game_package_state = (TextView)convertView.findViewById(R.id.game_package_state);
                convertView.setTag(holder); 
            }else{
            	 holder = (ViewHolder) convertView.getTag(); 
            }            
           HashMap<String, String> hashMap=gamePackageList.get(position);
           // A DisplayImage is created for each bound row; the icon falls back to
           // R.drawable.default_game_package.
           DisplayImage displayImage = new DisplayImage(mContext);
           displayImage.displayImage(hashMap.get("img"), holder.package_icon, R.drawable.default_game_package);
           // The null check comes before trim, since trimming a missing name would throw; a
           // missing name shows an empty string.
           holder.package_name.setText(hashMap.get("mname")!=null?hashMap.get("mname").trim():"");
           
           packageStatus(mContext,hashMap,holder.game_package_state,holder.package_num);
          
		return convertView;
	}
	/**
	 * Formats epoch milliseconds as month-day hour:minute in the default time zone; for example 0
	 * in a UTC zone gives "01-01 00:00".
	 */
	public String getNormalTime(long time){
	   SimpleDateFormat sdf1=new SimpleDateFormat("MM-dd HH:mm");
	   String s=sdf1.format(new Date(time));
	   return s;  
	 }
	 /**
	  * Checks run in a fixed order and the first match wins: already grabbed (isget "1"), stopped
	  * (status "1"), ended (t after endtime), not yet started (begtime after t), open with
	  * packages left (surplus above 0), th_isopen "1", and last, none left (surplus 0). Each
	  * matched case sets the label's text, color and background, and writes the count line as the
	  * surplus text, a colon, the number and the same status text in parentheses.
	  */
	 private void packageStatus(Context context,HashMap<String, String> hashMap,TextView game_package_state,TextView package_num){
			String isget=hashMap.get("isget");//1代表礼包已经抢过
			String count=hashMap.get("count");
			String total=hashMap.get("total");
			
			int surplus = 0;
			
			   // surplus stays 0 when count is missing or empty, so such a row can only end in the
			   // th_isopen case or the none-left case unless an earlier check matches.
			   if(!TextUtils.isEmpty(count))
				surplus = Integer.valueOf(count);
			
			 if("1".equalsIgnoreCase(isget)){
				 game_package_state.setText(R.string.package_status_rob_ok);
				 game_package_state.setBackgroundResource(R.drawable.game_package_rob_success_bg);
				 game_package_state.setTextColor(Color.parseColor("#3399FF"));
				 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
							context.getResources().getString(R.string.colon)+surplus+
							context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.package_status_rob_ok)+
							context.getResources().getString(R.string.right_parentheses));    
			}else{
				 // status is read only for packages the user has not already grabbed.
				 String status=hashMap.get("status");
					if("1".equals(status)){
						game_package_state.setText(R.string.package_status_stop);
						 game_package_state.setTextColor(Color.WHITE);
						 game_package_state.setBackgroundResource(R.drawable.game_package_over);
						 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
									context.getResources().getString(R.string.colon)+surplus+
									context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.package_status_stop)+
									context.getResources().getString(R.string.right_parentheses));    
					}else{
						 String t = hashMap.get("t");
						 String begtime =hashMap.get("begtime");
						 String endtime=hashMap.get("endtime");
						
						// t, begtime and endtime are compared as strings by compareTo, so order is
						// by character; t equal to endtime is not over, and begtime equal to t
						// counts as started.
						int is_over = t.compareTo(endtime);
						int is_start = begtime.compareTo(t);
						
						if(is_over>0){//礼包结束
							 game_package_state.setText(R.string.package_status_over);
							 game_package_state.setTextColor(Color.parseColor("#cecece"));
							 game_package_state.setBackgroundResource(R.drawable.game_package_list_item_btn_over);
							 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
										context.getResources().getString(R.string.colon)+surplus+
										context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.package_status_over)+
										context.getResources().getString(R.string.right_parentheses));    
						}
						else{
							if(is_start>0){//礼包即将开始
								 game_package_state.setText(R.string.package_status_countdown);
								 game_package_state.setTextColor(Color.parseColor("#FF9900"));
								 game_package_state.setBackgroundResource(R.drawable.game_package_countdown_bg);
								 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
											context.getResources().getString(R.string.colon)+surplus+
											context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.package_status_countdown)+
											context.getResources().getString(R.string.right_parentheses));      
							}else{
								// For example, count "12" with t between begtime and endtime shows
								// the grab label, and the count line reads the surplus text, a
								// colon, 12 and the grab label in parentheses.
								if(surplus>0){//礼包正在抢中
									  game_package_state.setText(R.string.game_package_rob);
									  game_package_state.setTextColor(Color.WHITE);
									  game_package_state.setBackgroundResource(R.drawable.game_package_rob_bg);
									  package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
												context.getResources().getString(R.string.colon)+surplus+
												context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.game_package_rob)+
												context.getResources().getString(R.string.right_parentheses));   
								}else{
									// th_isopen is read only inside the open window, once surplus
									// is 0 or less.
									String th_is_open = hashMap.get("th_isopen");
									if("1".equals(th_is_open)){//有偶礼包
										 game_package_state.setText(R.string.game_package_amoy);
										 game_package_state.setTextColor(Color.WHITE);
										 game_package_state.setBackgroundResource(R.drawable.game_package_amoy_bg);
										 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
													context.getResources().getString(R.string.colon)+surplus+
													context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.game_package_amoy)+
													context.getResources().getString(R.string.right_parentheses));    
									}else{
										if(surplus==0){//已无剩余礼包
											 game_package_state.setText(R.string.package_status_nohave);
											 game_package_state.setTextColor(Color.WHITE);
											 game_package_state.setBackgroundResource(R.drawable.game_package_over);
											 package_num.setText(context.getResources().getString(R.string.game_package_surplus)+
														context.getResources().getString(R.string.colon)+surplus+
														context.getResources().getString(R.string.left_parentheses)+ context.getResources().getString(R.string.package_status_nohave)+
														context.getResources().getString(R.string.right_parentheses));    
										}
									}
								}
							}
						}
					}
			}
		}

}
