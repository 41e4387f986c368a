package com.ellevio.common.network.data;

import java.util.ArrayList;

/**
 * Ordered container of DataAD entries backed by an ArrayList.
 */
public class DataListAD implements IDataList {

	private ArrayList<DataAD> list;
	
	public DataListAD() {
		list = new ArrayList<DataAD>();
	}
	
	@Override
	public void clear() {
		// After clear the list is null, so size, add, get and remove throw NullPointerException;
		// only toString checks for null.
		if(list != null) {
			list.clear();
			list = null;
		}
	}
	
	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	public int add(IData data) {
		// The cast makes any IData that is not a DataAD throw ClassCastException; returns the new
		// size, e.g. 3 after adding to two entries.
		list.add((DataAD)data);
		return size();
	}
	
	@Override
	public IData remove(int index) {
		return list.remove(index);
	}
	
	@Override
	public boolean remove(IData data) {
		// Matching uses DataAD's equals, which it does not override, so only the same instance is
		// removed.
		return list.remove(data);
	}
	
	@Override
	public DataAD get(int index) {
		return list.get(index);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataListAD {\n");
		
		if(list != null) {
			for(int i=0; i<size(); i++) {
				DataAD dataAD = get(i);
				builder.append(dataAD.toString());
			}
		}
		
		builder.append("}\n");
		
		return builder.toString();
	}
}
