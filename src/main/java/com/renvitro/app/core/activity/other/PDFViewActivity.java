/*
 * Downloads a PDF from a URL that comes from saved state or the launching intent, saves it to a
 * local cache file, and opens it in MuPDFActivity. A partial file is resumed with an HTTP Range
 * request. onCreate inflates the layout, initVar resolves the URL and target file, and load starts
 * DownloadAsyncTask. Its onPreExecute checks the network, doInBackground probes the size and
 * streams the bytes, and onPostExecute acts on the result code. The task and the activity share
 * url, file, fileName and the progress widgets, and onDestroy cancels the task.
 */
package com.renvitro.app.core.activity.other;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvitro.app.core.activity.R;
import com.renvitro.app.core.data.Constants;
import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class PDFViewActivity extends ReturnActivity {
    String fileName;
    File file;
    RelativeLayout downloadRL;
    ProgressBar downloadPB;
    ProgressBar loadPB;
    TextView downloadTV;
    DownloadAsyncTask downloadAsyncTask;
    String url;
    int pageNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the base class reads the swipe flag there to
        // decide whether to attach the swipe-back layout.
        setCanSwipe(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        // Runs after setContentView so the findViewById lookups inside it find the inflated
        // widgets.
        initVar(savedInstanceState);
        load();
    }

    private void initVar(Bundle savedInstanceState) {
        downloadRL = (RelativeLayout) findViewById(R.id.rl1);
        loadPB = (ProgressBar) findViewById(R.id.pb1);
        downloadPB = (ProgressBar) findViewById(R.id.pb2);
        downloadTV = (TextView) findViewById(R.id.tv1);

        // Saved state wins over the intent extra. With neither, the URL becomes an empty string
        // and finish() is requested, but finish() only requests it, so initVar and load still run.
        if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            url = savedInstanceState.getString("url");
        } else if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else {
            url = "";
            finish();
        }
        // The cache name is the URL's hashCode plus ".pdf", so the same URL maps to the same file
        // on every launch, which is what lets a partial download resume. For example, a hash of
        // 98765 gives APP_PATH/98765.pdf, and a negative hash keeps its minus sign.
        fileName = Constants.APP_PATH + "/" + getFileName(url);
        file = new File(fileName);
        downloadAsyncTask = new DownloadAsyncTask();
    }

    private void load() {
        // Runs on a fresh cached thread pool rather than AsyncTask's default serial executor.
        downloadAsyncTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker thread, and the read loop checks isCancelled
        // before each chunk and returns 0.
        if (downloadAsyncTask != null && !downloadAsyncTask.isCancelled()) {
            downloadAsyncTask.cancel(true);
        }

    }

    private String getFileName(String url) {
        return url.hashCode() + ".pdf";
    }

    private class DownloadAsyncTask extends AsyncTask<Void, Long, Integer> {
        /**
         * Content length from the size probe. It is -1 when the server sends no length, and
         * onProgressUpdate reads it on the UI thread.
         */
        long fileSize;

        public DownloadAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // When offline, an existing cached file is opened as it is, whatever its length;
            // otherwise an error text and a toast are shown. Either way the task is cancelled, so
            // onPostExecute is not called for it.
            boolean netSataus = false;
            ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            cwjManager.getActiveNetworkInfo();
            if (cwjManager.getActiveNetworkInfo() != null) {
                netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
            }

            if (!netSataus) {
                if (file.exists()) {
                    startActivity(new Intent(PDFViewActivity.this, MuPDFActivity.class).setData(Uri.parse(fileName)));
                    loadPB.setVisibility(View.VISIBLE);
                } else {
                    downloadTV.setText("网络错误");
                    Toast.makeText(PDFViewActivity.this, getString(R.string.refresh_fail), Toast.LENGTH_LONG).show();
                }
                this.cancel(true);
            }

            // Creates the parent folders and an empty file, so file.length() is 0 on a first
            // download and the Range offset starts at 0.
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpClient client_size = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpGet request_size = new HttpGet(url);
                // The first GET only reads Content-Length and its connection is shut down; the
                // second request fetches the body.
                HttpResponse response_size = client_size.execute(request_size);
                fileSize = response_size.getEntity().getContentLength();
                client_size.getConnectionManager().shutdown();
                // The file counts as complete when it is at least as long as the reported size.
                // With an unknown size of -1 this check is skipped.
                if (fileSize > 0 && fileSize <= file.length()) {
                    return 1;
                }

                // Called without values, because onProgressUpdate reads fileSize and file.length()
                // directly.
                publishProgress();

                // Asks for the bytes after the cached part; for example, 4000 bytes cached of
                // 10000 gives "bytes=4000-10000".
                Header header_size = new BasicHeader("Range", "bytes=" + file.length() + "-" + fileSize); //设置续传位置
                request.addHeader(header_size);

                HttpResponse response = client.execute(request);
                InputStream is = response.getEntity().getContent();
                if (is == null) {
                    return -1;
                }

                RandomAccessFile fos = new RandomAccessFile(file, "rw");
                try {
                    // Appends after the existing bytes when the Range is honoured; a full body
                    // with status 200 starts the file over.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        fos.setLength(0);
                    }
                    // After setLength(0), file.length() is 0, so writing starts at the beginning.
                    fos.seek(file.length());

                    byte[] buf = new byte[1024];
                    int numread = 0;
                    while (true) {
                        if (isCancelled()) {
                            return 0;
                        }
                        // Reads up to 1024 bytes at a time. A return of -1 at end of stream, or 0,
                        // ends the loop and closes the stream.
                        numread = is.read(buf);
                        if (numread <= 0) {
                            is.close();
                            break;
                        }
                        fos.write(buf, 0, numread); // 写文件
                        publishProgress();
                    }
                } finally {
                    fos.close();
                    client.getConnectionManager().shutdown();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
            // Compares the written length with the probed size. With an unknown size of -1 any
            // file counts as complete, while a body that ends early leaves the file short and
            // yields 0.
            if (file.length() >= fileSize) {//文件下载完成
                return 1;
            } else {//文件未下载完成
                return 0;
            }
        }

        @Override
        protected void onProgressUpdate(Long... params) {
            downloadRL.setVisibility(View.VISIBLE);
            // Shows the download panel and sets the bar's max and progress in bytes, both cast
            // from long to int.
            downloadPB.setMax((int) fileSize);
            downloadPB.setProgress((int) file.length());
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Result codes: -1 is a network or I/O error, 1 is complete, and 0 means cancelled or
            // incomplete, for which nothing is shown.
            switch (result) {
                case -1:
                    downloadTV.setText("网络错误");
                    Toast.makeText(PDFViewActivity.this, getString(R.string.refresh_fail), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Fills the bar, hides the panel and opens the file in MuPDFActivity with
                    // ACTION_VIEW. loadPB is left visible.
                    downloadPB.setProgress(downloadPB.getMax());
                    downloadRL.setVisibility(View.GONE);
                    Uri uri = Uri.parse(fileName);
                    Intent intent = new Intent(PDFViewActivity.this, MuPDFActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                    loadPB.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }
}
