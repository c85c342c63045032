/*
 * Process-wide singleton holding a list of selected ids, where each id is added at most once, plus
 * a loaded flag that callers set and read.
 */
package com.belretra.viettelphone.manager;

import java.util.ArrayList;

public class AnnounceManager {

	private ArrayList<String> selectedList = new ArrayList<>();

	private static AnnounceManager instance;

	private boolean isLoaded=false;

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public static synchronized AnnounceManager getInstance() {
		if (instance == null) {
			instance = new AnnounceManager();
		}

		return instance;
	}
	
	public void setSelectedAnnouce(String id){
		// Linear scan keeps duplicates out of the list.
		if (!selectedList.contains(id)) {
			selectedList.add(id);
		}
	}

	/**
	 * Replaces the list by reference, so later adds land in the caller's list.
	 */
	public void setSelectedAnnouceList(ArrayList<String> list){
		selectedList=list;
	}
	
	
	public ArrayList<String> getListSelectedId(){
		return selectedList;
	}
}
