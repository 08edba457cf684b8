/*
 * Drives three cascading category spinners from the local database. Picking a first-level item
 * reloads the second level, and picking a second-level item reloads the third, which is hidden
 * when empty. onePos and twoPos remember which selection each lower list was built for, so
 * repeated selection events and the final read in selected skip reloading. Forms call selected at
 * submit time to get the chosen ids as strings.
 */
package com.seldelix.answer.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.seldelix.answer.dao.imp.ClassifyDaoImp;
import com.seldelix.answer.entity.Classify;
import com.seldelix.answer.utils.MySqLiteHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * @function:提问页的三级分类下拉框（spinner1～3），二级跟随一级，三级跟随二级（可能没有）
 */
class ClassifySpinners {
	private Activity activity;
	private Spinner spinner1, spinner2, spinner3;
	ClassifyDaoImp cdi;
	// 一、二、三级分类
	List<Classify> ones, twos, threes;
	/**
	 * -1 means no list has been built yet, so the first showTwo or showThree call always loads.
	 */
	private int onePos = -1, twoPos = -1;

	ClassifySpinners(Activity activity) {
		this.activity = activity;
		MySqLiteHelp.PreDataBase(activity);
		cdi = new ClassifyDaoImp(activity);
		spinner1 = (Spinner) activity.findViewById(R.id.spinner1);
		spinner2 = (Spinner) activity.findViewById(R.id.spinner2);
		spinner3 = (Spinner) activity.findViewById(R.id.spinner3);
		ones = cdi.getOneClassifyAlls();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ones.size(); i++) {
			names.add(ones.get(i).getCName());
		}
		spinner1.setAdapter(nameAdapter(names));
		// With no first-level rows, spinner2 and spinner3 get no adapter and twos stays null.
		if (ones.size() > 0) {
			showTwo(0);
		}
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showTwo(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showThree(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> nameAdapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	// 二级分类跟随一级分类
	private void showTwo(int position) {
		if (position == onePos) {
			return;
		}
		onePos = position;
		twos = cdi.getTwoClassifyAlls(ones.get(position).getCID());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < twos.size(); i++) {
			names.add(twos.get(i).getSNAME());
		}
		spinner2.setAdapter(nameAdapter(names));
		// Reset so that the following showThree(0) always rebuilds the third list for the new
		// second level, even if position 0 was shown before.
		twoPos = -1;
		showThree(0);
	}

	// 三级分类跟随二级分类，可能没有
	private void showThree(int position) {
		if (position == twoPos) {
			return;
		}
		twoPos = position;
		threes = new ArrayList<Classify>();
		// An empty second level leaves threes empty, so spinner3 is hidden.
		if (twos.size() > 0) {
			threes = cdi.getThreeClassifyAlls(twos.get(position).getCID(), twos.get(position).getSID());
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < threes.size(); i++) {
			names.add(threes.get(i).getTNAME());
		}
		spinner3.setAdapter(nameAdapter(names));
		spinner3.setVisibility(threes.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 提交时选中的 {cid, scid, tcid}，没有三级分类时tcid为"0"
	 */
	String[] selected() {
		// Re-syncs from the spinners' current positions; if the listeners have already run, these
		// calls return at once.
		showTwo(spinner1.getSelectedItemPosition());
		showThree(spinner2.getSelectedItemPosition());
		// TID comes from the row at spinner3's position, and concatenating with "" turns each int
		// id into text.
		String tcid = threes.size() > 0 ? threes.get(spinner3.getSelectedItemPosition()).getTID() + "" : "0";
		return new String[] { ones.get(onePos).getCID() + "", twos.get(twoPos).getSID() + "", tcid };
	}
}
