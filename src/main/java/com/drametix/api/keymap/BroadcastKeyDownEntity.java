/*
 * Holds a broadcast action name and an ordered list of key/value parameters for a key-down event.
 * ConfigWriter turns them into a BroadcastKeyDown XML element, and toString renders them as a
 * JSON-like fragment.
 */
package com.drametix.api.keymap;

import java.util.ArrayList;
import java.util.List;

public class BroadcastKeyDownEntity {
	

    private String actionName = null;
    /**
     * A list, so parameters keep insertion order and a repeated key stays as a separate entry.
     */
    private List<DownParam> downParams = new ArrayList<DownParam>();
    
    public BroadcastKeyDownEntity() {}

    public String getActionName(){
        return actionName;
    }
    
   
    public void setActionName(String ActionName){
    	this.actionName = ActionName;
    }
    
    public List<DownParam> getDownParams(){
        return downParams;
    }
    
    /**
     * Each call appends a new entry, and ConfigWriter writes each entry as its own Param element
     * in this order.
     */
    public void addDownParams(String DownKey,String DownValue) {
    	DownParam tmpDownParam = new DownParam();
    	tmpDownParam.downKey = DownKey;
    	tmpDownParam.downValue = DownValue;
        this.downParams.add(tmpDownParam);
    }
    
    public String toString(){
    	StringBuilder tmpJson = new StringBuilder();
    	// Trace: action "A" with params (k,v) and (x,y) gives
    	// "BroadcastKeyDownAction":"A","Params":["k":"v","x":"y"]. A null name prints as null.
    	tmpJson.append("\"BroadcastKeyDownAction\":\"" + actionName + "\"");
    	if(downParams.size()>0){
    		tmpJson.append(",\"Params\":[");
    		for(int i=0;i<downParams.size();i++){
    			if(i>0)tmpJson.append(",");
    			tmpJson.append("\"" + downParams.get(i).downKey+ "\":\""+ downParams.get(i).downValue + "\"");
    		}
    		tmpJson.append("]");
    	}
    	return tmpJson.toString();
    }

    /**
     * Non-static inner class, so each DownParam belongs to an enclosing entity, which is why
     * addDownParams creates it.
     */
    public class DownParam {
    	public String downKey ;
    	public String downValue;
    }
}
