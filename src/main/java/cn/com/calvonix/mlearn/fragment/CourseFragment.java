/*
 * Fragment base with an empty onDataAvailable, which subclasses override to receive a data string.
 */
package cn.com.calvonix.mlearn.fragment;

import android.support.v4.app.Fragment;

public class CourseFragment extends Fragment {

	public void onDataAvailable(String dataString)
	{
		
	}
}
