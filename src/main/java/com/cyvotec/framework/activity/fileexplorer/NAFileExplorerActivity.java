/*
 * Lets the user browse the folders below a home directory, tick files up to a limit, and return
 * their absolute paths. onCreate reads the language, limit and home directory from the starting
 * intent, wires the views and shows the home folder. showDirectory refills mFileList, which also
 * backs FileAdapter, so each navigation step only clears, sorts and notifies. Ticks live in
 * mSelectedPaths rather than in the rows: onItemClick toggles them and getView redraws each
 * checkbox from that set, so selections are kept across folders.
 */
package com.cyvotec.framework.activity.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.framework.R;
import com.cyvotec.framework.activity.NABaseActivity;
import com.cyvotec.framework.util.LanguageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * 내 파일 선택 화면.
 * projectHomeDir 아래의 폴더와 파일을 보여주고, maxSelectCount 개까지 고른 파일 경로를 filenames 로 돌려준다.
 */
public class NAFileExplorerActivity extends NABaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String PN_LANGCODE = "langCode";
	public static final String PN_MAXSELECTCOUNT = "maxSelectCount";
	public static final String PN_PROJECTHOMEDIR = "projectHomeDir";
	public static final String RESULT_FILENAMES = "filenames";

	/**
	 * mHomeDir bounds navigation and mCurrentDir is the folder on screen, which always lies at or
	 * below mHomeDir.
	 */
	File mHomeDir;
	File mCurrentDir;
	int maxSelectCount = 10;

	/**
	 * The LinkedHashSet keeps paths unique and in the order they were ticked, which is also the
	 * order returned to the caller.
	 */
	final LinkedHashSet<String> mSelectedPaths = new LinkedHashSet<>();
	final ArrayList<File> mFileList = new ArrayList<>();

	TextView mTxtPath;
	Button btnSelectOk;
	FileAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so whatever setLocale changes is in place
		// before the layout is inflated; "ko" is used when no language is passed.
		String langCode = getIntent().getStringExtra(PN_LANGCODE);
		LanguageUtil.setLocale(getApplicationContext(), langCode == null ? "ko" : langCode);

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.org_ui_file_explorer);

		maxSelectCount = getIntent().getIntExtra(PN_MAXSELECTCOUNT, 10);
		String homeDir = getIntent().getStringExtra(PN_PROJECTHOMEDIR);
		// When the intent carries no home directory, the app's internal files directory is
		// browsed.
		mHomeDir = homeDir == null ? getFilesDir() : new File(homeDir);
		if (!mHomeDir.exists()) {
			mHomeDir.mkdirs();
		}

		((TextView) findViewById(R.id.mTxtTitle)).setText(R.string.Upload_SelectFile);
		mTxtPath = findViewById(R.id.txtPath);
		btnSelectOk = findViewById(R.id.btnSelectOk);

		findViewById(R.id.btn_back).setOnClickListener(this);
		btnSelectOk.setOnClickListener(this);
		findViewById(R.id.btnSelectCancel).setOnClickListener(this);

		ListView listView = findViewById(R.id.lvFileList);
		listView.setEmptyView(findViewById(R.id.txtEmpty));
		mListAdapter = new FileAdapter();
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(this);

		showDirectory(mHomeDir);
		updateSelectButton();
	}

	private void showDirectory(File dir) {
		mCurrentDir = dir;

		mFileList.clear();
		// listFiles returns null when the folder can't be read, which leaves the list empty and
		// shows the empty view.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.isHidden()) {
					mFileList.add(file);
				}
			}
		}
		// 폴더 먼저, 그 다음 이름순
		Collections.sort(mFileList, (a, b) -> a.isDirectory() != b.isDirectory()
				? (a.isDirectory() ? -1 : 1)
				: a.getName().compareToIgnoreCase(b.getName()));

		// Strips the home prefix to show a path relative to home. With home /x/files and folder
		// /x/files/docs the text reads /files/docs, and the home folder itself reads /files.
		String relative = dir.getAbsolutePath().substring(mHomeDir.getAbsolutePath().length());
		mTxtPath.setText("/" + mHomeDir.getName() + relative);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares absolute paths as strings; the result decides whether Back leaves the activity or
	 * goes up one folder.
	 */
	private boolean isHomeDir() {
		return mCurrentDir.getAbsolutePath().equals(mHomeDir.getAbsolutePath());
	}

	private void updateSelectButton() {
		// Shows the selected count against the limit after the label, e.g. (2/10).
		btnSelectOk.setText(String.format("%s(%d/%d)", getString(R.string.Select), mSelectedPaths.size(), maxSelectCount));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mFileList.get(position);
		// Tapping a folder only navigates; selection applies to files alone.
		if (file.isDirectory()) {
			showDirectory(file);
			return;
		}

		String path = file.getAbsolutePath();
		// A ticked file can always be unticked, even at the limit. With maxSelectCount 2 and two
		// files ticked, tapping a third file shows the alert and changes nothing.
		if (mSelectedPaths.contains(path)) {
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= maxSelectCount) {
			String msg = String.format(getString(R.string.upload_error_max_count_over), maxSelectCount);
			showAlertMessage(getString(R.string.Information), msg, 0);
			return;
		} else {
			mSelectedPaths.add(path);
		}

		mListAdapter.notifyDataSetChanged();
		updateSelectButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		} else if (v.getId() == R.id.btnSelectOk) {
			Intent intent = getIntent();
			// The paths are put on the starting intent itself, which is handed back as the result.
			intent.putStringArrayListExtra(RESULT_FILENAMES, new ArrayList<>(mSelectedPaths));
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.btnSelectCancel) {
			// Cancel finishes without setResult, so the caller gets RESULT_CANCELED and no paths.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks up one folder at a time and closes the screen only from the home folder, so
		// navigation never rises above mHomeDir.
		if (isHomeDir()) {
			super.onBackPressed();
		} else {
			showDirectory(mCurrentDir.getParentFile());
		}
	}

	private class FileAdapter extends ArrayAdapter<File> {

		FileAdapter() {
			// The adapter shares mFileList instead of copying it, which is why showDirectory only
			// needs notifyDataSetChanged.
			super(NAFileExplorerActivity.this, R.layout.org_item_file_cell, mFileList);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, and every field is set below each time, so no value from a
			// previous file survives.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.org_item_file_cell, parent, false);
			}

			File file = mFileList.get(position);
			boolean isDirectory = file.isDirectory();

			((ImageView) view.findViewById(R.id.ivIcon)).setImageResource(isDirectory ? R.drawable.icon_folder : R.drawable.icon_file);
			((TextView) view.findViewById(R.id.txtName)).setText(file.getName());
			((TextView) view.findViewById(R.id.txtInfo)).setText(isDirectory ? "" : Formatter.formatFileSize(getContext(), file.length()));

			CheckBox chkFile = view.findViewById(R.id.chkFile);
			// INVISIBLE rather than GONE keeps the checkbox's space in folder rows.
			chkFile.setVisibility(isDirectory ? View.INVISIBLE : View.VISIBLE);
			// The check state is read from mSelectedPaths, so ticks stay correct when rows are
			// recycled or the folder changes.
			chkFile.setChecked(mSelectedPaths.contains(file.getAbsolutePath()));

			return view;
		}
	}
}
