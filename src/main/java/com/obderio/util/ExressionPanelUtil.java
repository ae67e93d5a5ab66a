/*
 * Shows and hides the emoji panel, an EmojiconsFragment in the containers_fragment view, together
 * with the FrameLayout that holds it.
 */
package com.obderio.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.obderio.R;
import com.obderio.emoji.EmojiconsFragment;

public class ExressionPanelUtil {

	private static ExressionPanelUtil panelUtil;

	/**
	 * Created on the first call; it holds no state, so all callers share one instance.
	 */
	public static ExressionPanelUtil getInstance() {
		if (panelUtil == null) {
			panelUtil = new ExressionPanelUtil();
		}
		return panelUtil;
	}

	/**
	 * The activity must be a FragmentActivity. Each call adds another fragment.
	 */
	public void addPressionPanel(Activity context) {
		FragmentTransaction transaction = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.containers_fragment, new EmojiconsFragment()).commit();
	}

	public void showPressionPanel(Activity context, FrameLayout containers) {
		containers.setVisibility(View.VISIBLE);
		// The soft keyboard is hidden so it does not cover the panel.
		InputMethodUtil.hideKeyBoard(context);
		FragmentTransaction transaction = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		// The panel is added only by addPressionPanel, so that must run first.
		transaction.show(panelOf(context)).commitAllowingStateLoss();
	}

	public void hidePressionPanel(Activity context,FrameLayout containers_fragment) {
		containers_fragment.setVisibility(View.GONE);
		// If addPressionPanel has not run there is no panel, so only the container is hidden.
		Fragment panel = panelOf(context);
		if (panel != null) {
			FragmentTransaction transaction = ((FragmentActivity) context)
					.getSupportFragmentManager().beginTransaction();
			// commitAllowingStateLoss lets the hide go through even after the activity has saved
			// its state.
			transaction.hide(panel).commitAllowingStateLoss();
		}
	}

	/** The panel last added to this activity. */
	private static Fragment panelOf(Activity context) {
		return ((FragmentActivity) context).getSupportFragmentManager()
				.findFragmentById(R.id.containers_fragment);
	}

}
