/*
 * On creation, reads the stored dates through DBHelper and creates a timestamped working folder on
 * external storage. It then inserts today's date as a dd-MM-yyyy string and reports the insert
 * with a toast.
 */
package com.app.yadayada.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.app.yadayada.R;
import com.app.yadayada.database.DBHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrialDemoActicity extends AppCompatActivity {
    private static final String TAG = "TrialDemoActicity";
    private TextView mTxtToDayDate, mTxtDBDate;
    private DBHelper db = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_demo_acticity);
        initView();
    }

    private void initView() {
        mTxtToDayDate = (TextView) findViewById(R.id.txtTodayDate);
        mTxtDBDate = (TextView) findViewById(R.id.txtDBDate);

        db = new DBHelper(this);

        getTotalDate();
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Log.i("SD:", df.format(new Date()));
        // The pattern yyyyMMddHHmm has minute resolution, so two launches in the same minute share
        // one folder name. mkdirs creates any missing parent folders and returns false without
        // error when the folder already exists.
        String CurrentDate = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        File sdCard = Environment.getExternalStorageDirectory();
        // Temporary working folder for this session
        File dir = new File(sdCard, "/.YadayadaTemp/FFMPEG_FILES/YadayadaTemp_" + CurrentDate + "/");
        dir.mkdirs();
        final String daydate = df.format(new Date());
        insertDataDB(daydate);
    }

    private void getTotalDate() {
        db.getTotalDate();
    }

    private void insertDataDB(String daydate) {
        long id = db.insertDate(daydate);
        // An id above zero counts as a stored row; zero or a negative id shows the error toast.
        if (id > 0) {
            Toast.makeText(getApplicationContext(), "Date is inserted!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Date error inserted!", Toast.LENGTH_SHORT).show();
        }
    }
}
