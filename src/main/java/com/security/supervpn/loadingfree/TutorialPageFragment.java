/*
 * newInstance packs three resource ids into the fragment's arguments, and onCreateView reads them
 * back to fill the icon, title and description views of item_tutorial_page.
 */
package com.security.supervpn.loadingfree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.supervpn.R;

/**
 * One slide of the tutorial: an icon, a title and a description.
 */
public class TutorialPageFragment extends Fragment {
    /**
     * Keys of the three resource ids in the arguments Bundle; newInstance and onCreateView must
     * use the same ones.
     */
    private static final String ICON = "icon";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    /**
     * Build pages here rather than with the constructor: the arguments Bundle is restored when the
     * system recreates the fragment, so the page keeps its content.
     */
    public static TutorialPageFragment newInstance(int icon, int title, int description) {
        Bundle args = new Bundle();
        args.putInt(ICON, icon);
        args.putInt(TITLE, title);
        args.putInt(DESCRIPTION, description);
        TutorialPageFragment fragment = new TutorialPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments is only set through newInstance; a page made another way has no arguments
        // to read.
        View view = inflater.inflate(R.layout.item_tutorial_page, container, false);
        ((ImageView) view.findViewById(R.id.tutorial_page_icon)).setImageResource(getArguments().getInt(ICON));
        ((TextView) view.findViewById(R.id.tutorial_page_title)).setText(getArguments().getInt(TITLE));
        ((TextView) view.findViewById(R.id.tutorial_page_description)).setText(getArguments().getInt(DESCRIPTION));
        return view;
    }
}
