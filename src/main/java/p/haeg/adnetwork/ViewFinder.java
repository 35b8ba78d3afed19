/*
 * Searches an activity's view hierarchy, starting at the root of the decor view, for the first
 * view whose class lies in one of the given packages or has one of the given class names. Both
 * searches are recursive depth-first walks that test a node before its children, visit children in
 * index order and return the first match, or null when nothing matches.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewFinder {

	@Nullable
	public static View getRootView2(@Nullable
	Activity activity) {
		// A missing activity, or any failure while reaching the window, yields null; failures are
		// logged.
		if (activity == null) return null;
		try {
			return activity.getWindow().getDecorView().getRootView();
		} catch (
			Exception e
		) {
			ErrorLogger.log(e);
			return null;
		}
	}

	public static View findViewByPackage(
		@Nullable
		Activity activity, @Nullable
		String[] adNetworkPackage
	) {
		// A null or empty list returns null before the activity is touched.
		if (adNetworkPackage != null && adNetworkPackage.length >= 1) {
			View rootView = getRootView2(activity);
			if (rootView == null) {
				return null;
			}
			return findViewByPackageInTree(rootView, adNetworkPackage);
		} else {
			return null;
		}
	}

	public static View findViewByClassName(
		@Nullable
		Activity activity, @Nullable
		String[] adNetworkClassName
	) {
		if (adNetworkClassName != null && adNetworkClassName.length >= 1) {
			View rootView = getRootView2(activity);
			if (rootView == null) {
				return null;
			}
			return findViewByClassNameInTree(rootView, adNetworkClassName);
		} else {
			return null;
		}
	}

	public static View findViewByPackageInTree(
		@Nullable
		View rootView, @NonNull
		String[] adNetworkPackage
	) {
		if (rootView == null) return null;
		// When the class has no package record the node itself is not matched, but its children
		// are still searched.
		String fullPackName =
			rootView.getClass().getPackage() != null ?
				rootView.getClass().getPackage().getName() : null;
		boolean emptyCurrentName = TextUtils.isEmpty(fullPackName);
		if (!emptyCurrentName) {
			for (String s : adNetworkPackage) {
				// Plain prefix test: "com.ads" matches package "com.ads.view", and also
				// "com.adsx", since no separator is required.
				if (fullPackName.startsWith(s)) {
					return rootView;
				}
			}
		}
		if (rootView instanceof ViewGroup) {
			ViewGroup rootViewGroup = (ViewGroup) rootView;
			for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
				View relatedView = findViewByPackageInTree(rootViewGroup.getChildAt(i), adNetworkPackage);
				if (relatedView != null) {
					return relatedView;
				}
			}
		}
		return null;
	}

	public static View findViewByClassNameInTree(
		@Nullable
		View rootView,
		@NonNull
		String[] adNetworkClassName
	) {
		if (rootView == null) return null;
		String fullClassName = rootView.getClass().getName();
		boolean emptyCurrentName = TextUtils.isEmpty(fullClassName);
		if (!emptyCurrentName) {
			for (String s : adNetworkClassName) {
				// Unlike the package search, this needs the exact fully qualified class name.
				if (s.equals(fullClassName)) {
					return rootView;
				}
			}
		}
		if (rootView instanceof ViewGroup) {
			ViewGroup rootViewGroup = (ViewGroup) rootView;
			for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
				View relatedView = findViewByClassNameInTree(rootViewGroup.getChildAt(i), adNetworkClassName);
				if (relatedView != null) {
					return relatedView;
				}
			}
		}
		return null;
	}


}
