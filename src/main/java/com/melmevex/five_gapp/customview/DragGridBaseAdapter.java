package com.melmevex.five_gapp.customview;

/**
 * 适配器辅助接口
 *  
 */
public interface DragGridBaseAdapter {   
    
	/**  
     * 重排数据  
     *    
     * @param oldPosition  
     * @param newPosition  
     */ 
	
    public void reorderItems(int oldPosition, int newPosition);
    
    /**
     * 设置前一个item影藏
     * 
     * @param hidePosition
     */
    public void setHideItem(int hidePosition);
    
    
    /**
     * 删除操作
     *  
     * @param position  
     */ 
    
    public void removeItem(int position);  

}
