/*
 * Looks up child views by id: hold() caches results in a SparseArray kept as the parent's tag,
 * while find() does an uncached lookup.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

	public static <T extends View> T hold(View view, int id){
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null){
			holder = new SparseArray<>();
			view.setTag(holder);
		}

		View childView = holder.get(id);
		// A null result is stored too, but get() returns null for it again, so missing ids are
		// looked up on every call.
		if (childView == null){
			childView = view.findViewById(id);
			holder.put(id, childView);
		}

		return (T) childView;
	}

	public static<T extends View> T find(View view, int id){
		return view.findViewById(id);
	}

}
