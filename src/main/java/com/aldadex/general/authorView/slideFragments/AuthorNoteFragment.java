/*
 * Shows and edits the user's note on one person. newInstance puts the person into the arguments,
 * and onCreateView reads it back, sets the name as the title and fills the editor with the stored
 * text. onPause writes the editor's text through Global only when it differs from the stored text.
 * The person, the Global and the editor are all set in onCreateView, so onPause relies on that
 * having run first.
 */
package com.aldadex.general.authorView.slideFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;

/**
 * The note page of a person: the user's own note, stored by Global (notes.txt). The text is
 * saved when the page is left (the screen pauses or the pager lets the page go).
 */
public class AuthorNoteFragment extends Fragment {

	public static final String TAG = "AuthorNoteFragment";
	public static final String NAME_OBJECT = "no";

	private Global appState;
	private NameObject no;
	private EditText noteEdit;

	public static AuthorNoteFragment newInstance(NameObject no) {
		AuthorNoteFragment fragment = new AuthorNoteFragment();
		Bundle args = new Bundle();
		// The arguments bundle is kept when the platform re-creates the fragment, so the person
		// survives a rotation, where a constructor field would not.
		args.putSerializable(NAME_OBJECT, no);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.author_note, container, false);
		Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));

		appState = (Global) getActivity().getApplicationContext();
		no = (NameObject) getArguments().getSerializable(NAME_OBJECT);

		TextView title = (TextView) rootView.findViewById(R.id.author_note_title);
		title.setText(no.getFirstLastName());

		noteEdit = (EditText) rootView.findViewById(R.id.author_note_edit);
		noteEdit.setText(storedText());
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		String text = noteEdit.getText().toString();
		// Comparing with the stored text skips writes when nothing changed: with no stored note
		// the stored text is "", so an untouched empty editor saves nothing.
		if (!text.equals(storedText())) {
			LogHelper.debug(TAG, "saveNote: " + no);
			appState.saveNote(no, text);
		}
	}

	private String storedText() {
		Note note = appState.getNoteFromNoteListWithNO(no);
		// A person with no note reads as "", the same as an empty note.
		return note != null ? note.getText() : "";
	}
}
