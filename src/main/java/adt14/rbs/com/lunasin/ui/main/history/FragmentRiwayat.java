package adt14.rbs.com.lunasin.ui.main.history;

import androidx.fragment.app.Fragment;

/**
 * Placeholder for the history tab. MainActivity adds it hidden, while the history tab and the
 * drawer open HistoryActivity instead.
 */
public class FragmentRiwayat extends Fragment {
}
