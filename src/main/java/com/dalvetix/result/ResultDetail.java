/*
 * Shows one saved speed-test result, named by the "filename" intent extra, along with its
 * companion files holding per-sample download ("D") and upload ("U") speeds. onResume rebuilds the
 * screen each time: it loads the result, parses up to ten samples per direction, fills the text
 * fields, builds an address from the place fields and wires the chart and map buttons. Buttons set
 * up in onCreate delete the three files, share a text summary, or upload the files on a worker
 * thread whose reply comes back through a Handler to a dialog. The click handlers read the
 * filename field and the static result, so they act on whatever the last resume loaded.
 */
package com.dalvetix.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetix.R;
import com.dalvetix.UtilityFunction;
import com.dalvetix.testspeed.VariableChecker;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ResultDetail extends Activity{

	/**
	 * Shown by uploadResult before the worker starts, and dismissed by uploadStatusHandler once
	 * the worker reports back.
	 */
	private ProgressDialog waitingDialog;
	ProgressDialog postDialog;
	
	/**
	 * One builder reused by showMessage; each show() builds a fresh dialog with the latest title
	 * and message.
	 */
	private AlertDialog.Builder messageDialog;
	/**
	 * Written on the upload thread and read on the main thread only after the handler message
	 * arrives.
	 */
	private String status = null;
	private String filename;
	private String address;
	
	/**
	 * Static, so one list is shared by every instance; the adapter reads it by position and
	 * onPause empties it.
	 */
	private static ArrayList<ResultRow> resultsRow = new ArrayList<ResultRow>();

	/**
	 * Static and replaced on every onResume; the share and map listeners read it at click time.
	 */
	private static Result result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_detail_main);	
		
		messageDialog = new AlertDialog.Builder(this);
		messageDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
				
		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VariableChecker.vb.vibrate(50);
				// the per-sample upload and download speeds live in companion files
				deleteFile(filename);
				deleteFile(filename + "U");
				deleteFile(filename + "D");
				// The screen closes right after deleting, since its result no longer exists.
				finish();
				
			}
		});
		
		speedtest = (Button) findViewById(R.id.speedtest_button);
		speedtest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VariableChecker.vb.vibrate(50);
				uploadResult();
				
			}
		});
				
		twitter = (Button) findViewById(R.id.twitter_button);
		twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				VariableChecker.vb.vibrate(50);

				Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
				tweetIntent.addCategory(Intent.CATEGORY_DEFAULT);
				tweetIntent.setType("text/plain");
				String tweetStr ="";
				// For any network other than "Wifi" the operator name goes before the network,
				// separated by "/"; download speed comes before upload speed.
				if(!result.getNetwork().equals("Wifi")){
					tweetStr = "Internet Speed via Android (" + result.getNetworkOperater() + "/" + result.getNetwork() + "): " + result.getDownloadSpeed() + "/" + result.getUploadSpeed();
				}else{
					tweetStr = "Internet Speed via Android (" + result.getNetwork() + "): " + result.getDownloadSpeed() + "/" + result.getUploadSpeed();
				}
				
				tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, tweetStr);
								
				// The chooser lets the user pick any app that accepts plain text.
				startActivity(Intent.createChooser(tweetIntent, "Share with"));

			}
			
		});
		
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		resultsRow.clear();
	}	

	@Override
	public void onResume(){
		super.onResume();
		// Re-read on every resume so filename always matches the current intent.
		filename = getIntent().getStringExtra("filename");
		
		result = new Result(this, filename);
		
		View.OnClickListener chartListener= new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				// Both chart buttons share this listener; max covers both directions and is
				// truncated, so samples of 3.9 and 4.2 give 4.
				int max = 0;
				double [] download_speed = new double[10];
				double [] upload_speed = new double[10];
				// The companion files are read again at click time instead of reusing the arrays
				// built in onResume.
				String [] dlData = readFile(filename + "D").split(",");
				String [] ulData = readFile(filename + "U").split(",");
				for(int i=0; i < dlData.length-1;i++){
					download_speed[i] = Double.parseDouble(dlData[i]);
					upload_speed[i] = Double.parseDouble(ulData[i]);
					if(download_speed[i] > max)
						max = (int) download_speed[i];
					if (upload_speed[i] > max)
						max = (int) upload_speed[i]; 
				}
				startActivity(new LogChart().execute(ResultDetail.this, download_speed, upload_speed, max));
				
			}
			
		};
		
		View.OnClickListener mapListener= new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				VariableChecker.vb.vibrate(50);
				
				// address is null only when every place field was the string "null", so a map is
				// opened just for results with some place data.
				if(address!=null){
					Bundle bd = new Bundle();
					bd.putString("lat", result.getLatitude());
					bd.putString("lon", result.getLongitude());
					bd.putString("address", address);
					Intent intent = new Intent(ResultDetail.this, GoogleMap.class);
					intent.putExtras(bd);
					startActivity(intent);	
				}else{
					Toast.makeText(ResultDetail.this, "Unable to locate this location", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// A missing file makes readFile return "", which splits to one empty field; the loop then
		// never runs and all ten slots stay 0.0.
		double [] download_speed = new double[10];
		double [] upload_speed = new double[10];
		String [] dlData = readFile(filename + "D").split(",");
		String [] ulData = readFile(filename + "U").split(",");
		// Cleared so a value from an earlier resume cannot carry over. mapListener reads it at click
		// time.
		address = null;
		// Kept apart from chartListener's single max so the screen shows a separate peak for each
		// direction.
		int dlMax = 0;
		int ulMax = 0;
		// Parses every field but the last, and the upload array is indexed in step with the
		// download one; at most ten values fit the arrays.
		for(int i=0; i < dlData.length-1;i++){
			download_speed[i] = Double.parseDouble(dlData[i]);
			upload_speed[i] = Double.parseDouble(ulData[i]);
			if(download_speed[i] > dlMax)
				dlMax = (int) download_speed[i];
			if (upload_speed[i] > ulMax)
				ulMax = (int) upload_speed[i]; 
		}
		
		dlButton = (Button) findViewById(R.id.log_dl_label);
		dlButton.setOnClickListener(chartListener);
		
		ulButton = (Button) findViewById(R.id.log_ul_label);
		ulButton.setOnClickListener(chartListener);
		
		mapButton = (Button) findViewById(R.id.log_map);
		mapButton.setOnClickListener(mapListener);
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.result_scroll);
		scrollView.setVerticalScrollBarEnabled(false);
		

		((TextView) findViewById(R.id.log_time)).setText(result.getSavetime());
		
		((TextView) findViewById(R.id.log_avgdl)).setText(result.getDownloadSpeed());
		((TextView) findViewById(R.id.log_maxdl)).setText(UtilityFunction.properUnit(dlMax));
		
		((TextView) findViewById(R.id.log_avgul)).setText(result.getUploadSpeed());
		((TextView) findViewById(R.id.log_maxul)).setText(UtilityFunction.properUnit(ulMax));
		
		((TextView) findViewById(R.id.log_dl1)).setText(download_speed[0] + "");
		((TextView) findViewById(R.id.log_dl2)).setText(download_speed[1] + "");
		((TextView) findViewById(R.id.log_dl3)).setText(download_speed[2] + "");
		((TextView) findViewById(R.id.log_dl4)).setText(download_speed[3] + "");
		((TextView) findViewById(R.id.log_dl5)).setText(download_speed[4] + "");
		((TextView) findViewById(R.id.log_dl6)).setText(download_speed[5] + "");
		((TextView) findViewById(R.id.log_dl7)).setText(download_speed[6] + "");
		((TextView) findViewById(R.id.log_dl8)).setText(download_speed[7] + "");
		((TextView) findViewById(R.id.log_dl9)).setText(download_speed[8] + "");
		((TextView) findViewById(R.id.log_dl10)).setText(download_speed[9] + "");
		
		((TextView) findViewById(R.id.log_ul1)).setText(upload_speed[0] + "");
		((TextView) findViewById(R.id.log_ul2)).setText(upload_speed[1] + "");
		((TextView) findViewById(R.id.log_ul3)).setText(upload_speed[2] + "");
		((TextView) findViewById(R.id.log_ul4)).setText(upload_speed[3] + "");
		((TextView) findViewById(R.id.log_ul5)).setText(upload_speed[4] + "");
		((TextView) findViewById(R.id.log_ul6)).setText(upload_speed[5] + "");
		((TextView) findViewById(R.id.log_ul7)).setText(upload_speed[6] + "");
		((TextView) findViewById(R.id.log_ul8)).setText(upload_speed[7] + "");
		((TextView) findViewById(R.id.log_ul9)).setText(upload_speed[8] + "");
		((TextView) findViewById(R.id.log_ul10)).setText(upload_speed[9] + "");
				
		// Place fields are checked against the literal text "null" and appended in order country,
		// admin, sub-admin, locality, feature, each followed by a space; a country "X" and
		// locality "Y" alone give "X Y ".
		if(!result.getCountry().equals("null")){
			address = result.getCountry()+" ";
		}
		if(!result.getAdmin().equals("null")){
			address = (address == null ? "" : address) + result.getAdmin()+" ";
		}
		if(!result.getSubAdmin().equals("null")){
			address = (address == null ? "" : address) + result.getSubAdmin()+" ";
		}
		if(!result.getLocality().equals("null")){
			address = (address == null ? "" : address) + result.getLocality()+" ";
		}
		if(!result.getFeture().equals("null")){
			address = (address == null ? "" : address) + result.getFeture()+" ";
		}
		
		// "Unknown" is shown whenever no place part was appended.
		if(address!=null && !address.equals("") && !address.equals("null")){
			((TextView) findViewById(R.id.log_map_detail)).setText(address);	
		}else{
			((TextView) findViewById(R.id.log_map_detail)).setText("Unknown");	
		}
		
		// A "tweet" extra is shown again on each resume while the intent still carries it.
		if(getIntent().getStringExtra("tweet")!=null){
			showMessage("Tweet", getIntent().getStringExtra("tweet"));
		}
		

	}
	
	 public void showMessage(String title, String message){
		 messageDialog.setTitle(title);
		 messageDialog.setMessage(message);
		 messageDialog.show();
	 }
	 
	 // Reads a private file and joins its lines; returns "" on any error
	 public String readFile(String filename){
			String line="";
			DataInputStream in;
			try {
				in = new DataInputStream(openFileInput(filename));
			} catch (FileNotFoundException e1) {
				return "";
			}
			try {
				while (true){
					String buff = in.readLine();
					if(buff != null)
						line = line + buff;
					else
						break;
				}
				in.close();
			}catch (Exception e) {
				// A failing read discards any lines already gathered and returns "".
				return "";
			}
			return line;
		}
	 
	 /**
	  * Runs on a worker thread. The companion "D" and "U" files are sent only if the main file's
	  * reply is "ok". status ends up holding the last reply received, or the error of a failing
	  * main upload, and a failing companion upload leaves the previous reply in place.
	  */
	 public void uploadResult() {

			// Shown on the main thread before the worker starts; only uploadStatusHandler
			// dismisses it.
			waitingDialog = ProgressDialog.show(this, "", "Uploading. Please wait...", true);
			Thread uploadThread = new Thread(new Runnable() {
				

				public void run() {
					// The upload address comes from a string resource, and the same target
					// receives all three files.
					String target = getString(R.string.upload_result_address);
					
					try {
						FileInputStream fi = openFileInput(filename);
						LogUploader uploader = new LogUploader(target, fi,filename);
						status = uploader.uploadLog();
						FileInputStream fi2;
						LogUploader uploader2;
						// The main stream is closed before the companion files are opened.
						fi.close();
						
						if(status.equals("ok")){
							System.out.println("Uploading ...");
							try{
								fi2 = openFileInput(filename + "D");
								uploader2 = new LogUploader(target, fi2,filename+"D");
								status = uploader2.uploadLog();	
								fi2.close();
								System.out.println("DOWNLOAD " + status);

								
							}catch(Exception e){}
							try{
								fi2 = openFileInput(filename + "U");
								uploader2 = new LogUploader(target, fi2,filename+"U");
								status = uploader2.uploadLog();	
								fi2.close();
								System.out.println("UPLOAD " + status);

								
							}catch(Exception e){}
						}
						
						// Message 1 hands control back to the main thread, where the dialog can be
						// dismissed and the reply shown.
						uploadStatusHandler.sendEmptyMessage(1);
						
					} catch (Exception e) {
						System.out.println(e.toString());
						status = e.toString();
						uploadStatusHandler.sendEmptyMessage(1);
					}
				}

				
			});
			uploadThread.start();
		}
	 
	 /**
	  * Created while the activity is constructed, so handleMessage runs on the main thread's
	  * looper.
	  */
	 private final Handler uploadStatusHandler = new Handler() {  
	      @Override
	      public void handleMessage(Message msg) {  
	          // Only message 1 is handled; both the success and the failure path of the worker
	          // send it.
	          if (msg.what == 1) { 
	          	waitingDialog.dismiss();
	          	showMessage("Upload Status", status);
	          }  
	      }  
	  };

	  @Override
	  protected void onActivityResult(
	    int requestCode, 
	    int resultCode, 
	    Intent data){
	   super.onActivityResult(requestCode, resultCode, data);
	   // This local shadows the static result field; "Fail" is shown when no "tweet" extra came
	   // back.
	   String result = data.getStringExtra("tweet");
				
		if(result == null)
			result = "Fail";
				
		showMessage("Tweet", result);
	   
	  }
		private Button deleteButton;
		private Button speedtest;
		private Button twitter;
		private Button dlButton;
		private Button ulButton;
		private Button mapButton;
		private Button facebook;
		
	/**
	 * Fixed-size adapter whose rows come from the static resultsRow list; count is set once at
	 * construction and must not exceed the list's size, or getView fails at that position.
	 */
	private static class ResultDetailListAdapter extends BaseAdapter{
		
    	private LayoutInflater mInflater;
		private int count;
				
		public ResultDetailListAdapter(Context context, int count){
    		this.count = count;
    		mInflater = LayoutInflater.from(context);
    	}

		@Override
		public int getCount() {
			return count ;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds the holder of the row being bound; each call to getView sets it before use.
		 */
		private ViewHolder holder;
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

            // New rows are inflated and their child views cached in a tag; recycled rows reuse
            // that tag instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.result_detail_row, null);
                
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.label.setText(resultsRow.get(position).getLabel());
            holder.value.setText(resultsRow.get(position).getValue());

            // Visibility is set on both branches because a recycled row keeps whatever state it
            // had before; INVISIBLE keeps the icon's space so labels stay aligned.
            if(resultsRow.get(position).getLabel().equals("Download Speed") || resultsRow.get(position).getLabel().equals("Upload Speed")){
            	holder.icon.setVisibility(View.VISIBLE);
            }else{
            	holder.icon.setVisibility(View.INVISIBLE);	
            }
            
			return convertView;
		}

		static class ViewHolder {
            TextView label;
            TextView value;
            ImageView icon;
        }

	
	}
	
	/**
	 * Mutable label and value pair; as a non-static inner class it can only be created through a
	 * ResultDetail instance.
	 */
	public class ResultRow{
		private String label;
		private String value;

		public ResultRow(String l, String v){
			this.label = l;
			this.value = v;
		}
		
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	};
}
