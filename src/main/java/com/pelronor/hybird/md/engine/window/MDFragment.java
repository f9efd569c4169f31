package com.pelronor.hybird.md.engine.window;

import androidx.fragment.app.Fragment;

/** Base of the engine's fragments: windows and their frames. */
public abstract class MDFragment extends Fragment {
}
