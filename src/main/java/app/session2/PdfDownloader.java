/*
 * Downloads a file by HTTP GET into a folder on external storage as soon as the object is
 * constructed. The constructor builds a file name from the URL and starts DownloadTask. That task
 * shows a progress dialog and streams the response, sending the saved login session as a cookie.
 * It then reports to the listener; with no listener, a failed download is retried after three
 * seconds.
 */
package app.session2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.briletia.msebroker.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfDownloader {
	public Context context;
	public String url = "", fileName = "", filePrefix = "";
	public DownloadListener listener;
	public ProgressDialog progressDialog;

	public PdfDownloader(Context context, String url, String filePrefix, DownloadListener listener) {
		this.listener = listener;
		this.filePrefix = filePrefix;
		this.context = context;
		this.url = url;
		// Name derivation, e.g. prefix "r" and a URL ending "CSName=ABCDEFGHIJKLMNOPQ" gives
		// "r_ABCDEFGHIJKLMNO.pdf"; the CSName and server-path branches need at least 15 characters
		// after the marker, or substring throws.
		if (url.contains("CNName=")) {
			this.fileName = url.split("CNName=")[1];
			// Keeps at most the last 20 characters. No ".pdf" is
			// appended in this branch.
			this.fileName = filePrefix + "_" + fileName.substring(Math.max(0, fileName.length() - 20), this.fileName.length());
		} else if (url.contains("CSName=")) {
			this.fileName = url.split("CSName=")[1];
			this.fileName = filePrefix + "_" + fileName.substring(0, 15) + ".pdf";
		} else {
			// The first 15 characters of the path after server_url, as the caller names the file.
			String name = url.replace(context.getString(R.string.server_url), "");
			this.fileName = filePrefix + "_" + name.substring(0, 15) + ".pdf";
		}

		// Spaces, backslashes and hyphens are stripped after the prefix is joined, so they also
		// vanish from filePrefix.
		this.fileName = this.fileName.replace(" ", "").replace("\\", "").replace("-", "");

		new DownloadTask().execute();
	}

	public interface DownloadListener {
		void onSuccess();

		void onFailure();
	}

	public class DownloadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * target stays non-null only once the body has been written; doInBackground resets it to
		 * null on any exception, and onPostExecute uses it as the success flag.
		 */
		public File folder = null, target = null;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading...");
			progressDialog.show();
		}

		@Override
		public void onPostExecute(Void result) {
			try {
				if (target != null) {
					progressDialog.dismiss();
					if (listener != null)
						listener.onSuccess();
				} else {
					// The current dialog is dismissed. With a listener set the failure is reported;
					// otherwise a fresh task is scheduled after 3 seconds, which shows a new dialog.
					progressDialog.dismiss();
					if (listener != null) {
						listener.onFailure();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								new DownloadTask().execute();
							}
						}, 3 * 1000);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						new DownloadTask().execute();
					}
				}, 3 * 1000);

				e1.getLocalizedMessage();
			}
			super.onPostExecute(result);
		}

		@Override
		public Void doInBackground(Void... arg0) {
			try {
				// Spaces are percent-encoded in place on the shared url field, so a retried task
				// reuses the encoded value.
				PdfDownloader.this.url = PdfDownloader.this.url.replace(" ", "%20");
				URL url2 = new URL(PdfDownloader.this.url);
				HttpURLConnection c = (HttpURLConnection) url2.openConnection();
				c.setRequestProperty("Cookie", SessionPrefs.getInstance(context).getLoginSession());
				c.setRequestMethod("GET");
				c.connect();
				int i = c.getResponseCode();
				if (i != 200) {
					c.getResponseCode();
					c.getResponseMessage();
				}

				folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MPLUSONINEPDF");

				if (!folder.exists()) {
					folder.mkdir();
				}
				target = new File(folder, fileName);
				// Canonical paths resolve any "." or ".." parts in fileName; a name that would
				// land outside folder raises IOException, which the catch turns into a failure.
				if (!isInsideFolder(folder, target))
					throw new IOException("Invalid file name: " + fileName);
				if (!target.exists())
					target.createNewFile();

				FileOutputStream fos = new FileOutputStream(target);
				try {
					InputStream is = c.getInputStream();
					try {
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
					} finally {
						is.close();
					}
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				target = null;
			}

			return null;
		}

		private boolean isInsideFolder(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// A separator is appended so that a sibling such as folderX does not count as inside
			// folder.
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		}

	}
}
