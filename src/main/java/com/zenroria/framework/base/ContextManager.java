/*
 * Keeps a lazily created singleton list of activities so close can finish all registered ones at
 * once; callers must add and remove activities themselves.
 */
package com.zenroria.framework.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ContextManager {

	private static ContextManager activityManager = null;
	
	private List<Activity> actList = new ArrayList <Activity> ();
	
	private ContextManager(){
		
	}
	
	public static ContextManager getInstance(){
		if(activityManager == null){
			activityManager = new ContextManager();
		}
		return activityManager;
	}
	
	public void add(Activity activity){
		actList.add(activity);
	}
	
	public void remove(Activity activity){
		actList.remove(activity);
	}
	
	public void close(){
		if(actList.size() == 0){
			return;
		}
		for(Activity activity:actList){
			// Activities already finishing are skipped, and none are removed here, so they stay
			// listed until remove is called.
			if(!(activity.isFinishing())){
				activity.finish();
			}
		}
	}

}
