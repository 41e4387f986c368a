package com.ellevio.common.network.data;

import java.util.ArrayList;

/**
 * Ordered container of DataSection entries backed by an ArrayList, with the same rules as
 * DataListAD.
 */
public class DataListSection implements IDataList {

	private ArrayList<DataSection> list;
	
	public DataListSection() {
		list = new ArrayList<DataSection>();
	}
	
	@Override
	public void clear() {
		// Nulls the backing list, so later size, add, get or remove calls throw
		// NullPointerException; toString alone checks for null.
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
		// Casts to DataSection, so adding any other IData throws ClassCastException; returns the
		// size after adding.
		list.add((DataSection)data);
		return size();
	}

	@Override
	public IData remove(int index) {
		return list.remove(index);
	}

	@Override
	public boolean remove(IData data) {
		return list.remove(data);
	}

	@Override
	public DataSection get(int index) {
		return list.get(index);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("DataListSection {\n");
		
		if(list != null) {
			for(int i=0; i<size(); i++) {
				DataSection dataSection = get(i);
				builder.append(dataSection.toString());
			}
		}
		
		builder.append("}\n");
		
		return builder.toString();
	}

}
