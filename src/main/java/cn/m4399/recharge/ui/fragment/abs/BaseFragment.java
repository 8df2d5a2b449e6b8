package cn.m4399.recharge.ui.fragment.abs;

import android.support.v4.app.Fragment;

/**
 * The base of the SDK's fragments.
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Handed in by the caller: shows a fragment in one of its containers.
	 */
	public interface Navigator {
		/**
		 * containerResId is the id of the view the caller puts the fragment into.
		 */
		void showFragment(BaseFragment fragment, int containerResId);
	}
}
