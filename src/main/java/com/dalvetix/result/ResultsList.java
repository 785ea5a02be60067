/*
 * Lists saved results and lets the user open one or erase them all. showResults rebuilds filenames
 * from the app's internal files and sets a fresh adapter over that same list. The row-click and
 * clear handlers index filenames too, so it must stay in step with the adapter. Each row parses
 * its file with Result only when the row is drawn.
 */
package com.dalvetix.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row per saved result, newest first. A saved result is an internal file that has its "D" and
 * "U" log files beside it. The list is read again each time the screen shows.
 */
public class ResultsList extends Activity {
	private ListView listView;
	private ArrayList<String> filenames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resultslist_main);
		listView = (ListView) findViewById(R.id.result_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ResultsList.this, ResultDetail.class);
				intent.putExtra("filename", filenames.get(position));
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.clear_history)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes each listed result together with its D and U logs. It then rebuilds the
				// list so the cleared rows vanish.
				for (String filename : filenames) {
					deleteFile(filename);
					deleteFile(filename + "D");
					deleteFile(filename + "U");
				}
				showResults();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		showResults();
	}

	private void showResults() {
		// A file counts only when both companions exist. A D or U log itself passes only if files
		// with a further D and U suffix also exist.
		List<String> files = Arrays.asList(fileList());
		filenames.clear();
		for (String file : files)
			if (files.contains(file + "D") && files.contains(file + "U"))
				filenames.add(file);
		filenames.sort((a, b) -> Long.compare(getFileStreamPath(b).lastModified(),
				getFileStreamPath(a).lastModified()));
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.resultslist_row, R.id.datetime, filenames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The file is read from disk each time a row is drawn. An unreadable or malformed
				// file throws here, inside the adapter.
				Result result = new Result(ResultsList.this, filenames.get(position));
				((TextView) row.findViewById(R.id.datetime)).setText(result.getSavetime());
				((TextView) row.findViewById(R.id.download)).setText(result.getDownloadSpeed());
				((TextView) row.findViewById(R.id.upload)).setText(result.getUploadSpeed());
				return row;
			}
		});
	}
}
