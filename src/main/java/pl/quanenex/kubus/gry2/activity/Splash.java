/*
 * Shows the splash layout, makes sure the image and puzzle folders exist on external storage, and
 * then starts a background task that refreshes the puzzle table from the API. The task then
 * downloads each puzzle image or thumbnail that is neither on disk nor listed in the bundled
 * "levels" assets. When the task ends, MainMenu opens. If the task was fast, the opening waits so
 * the splash stays up for at least TIME_TO_WAIT milliseconds, counted from the task's start.
 */
package pl.quanenex.kubus.gry2.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import pl.renvivo.android.model.DatabaseRow;
import pl.quanenex.kubus.gry2.R;
import pl.quanenex.kubus.gry2.common.ImageManager;
import pl.quanenex.kubus.gry2.model.PuzzleModel;
import pl.quanenex.kubus.gry2.model.PuzzleTable;

public class Splash extends MainActivity {

    /**
     * Set in onPreExecute and read in onPostExecute; both run on the main thread.
     */
    long started = 0;
    long TIME_TO_WAIT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // dir must be assigned here, before execute(), because doInBackground builds every image
        // path from it.
        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/img");
        if (!dir.exists()) dir.mkdirs();

        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.sd_path) + "/puzzle");
        if (!f.exists()) f.mkdirs();

        new UpdateTask().execute();
    }

    File dir;

    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            started = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If listing the assets fails, this empty list stays in place, so every image missing
            // from disk is downloaded.
            List<String> assets = new ArrayList<String>();
            try {
                assets = Arrays.asList(getResources().getAssets().list("levels"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            /* uaktualnij bazę */
            try {
                // A JSONException is only printed; downloading still proceeds over whatever rows
                // findAll returns.
                PuzzleTable.getInstance().refreshDataFromAPI(Splash.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /* pobierz obrazki */
            DatabaseRow[] records = PuzzleTable.getInstance().findAll();
            for (DatabaseRow r : records) {
                PuzzleModel puzzle = (PuzzleModel) r;
                File img = new File(dir, puzzle.getImageName());
                File thumb = new File(dir, puzzle.getThumbImageName());

                // Downloads only when the file is absent from dir and no asset under "levels" has
                // the same name.
                if (!img.exists() && !assets.contains(puzzle.getImageName())) {
                    Log.i("update", "pobieram obrazek " + puzzle.getImageName());
                    ImageManager.getInstance().saveFileToPath(dir.getAbsolutePath(), puzzle.getImageName(),
                            ImageManager.downloadByteArray(puzzle.getImageUrl(Splash.this)));
                }

                if (!thumb.exists() && !assets.contains(puzzle.getThumbImageName())) {
                    Log.i("update", "pobieram obrazek " + puzzle.getThumbImageName());
                    ImageManager.getInstance().saveFileToPath(dir.getAbsolutePath(), puzzle.getThumbImageName(),
                            ImageManager.downloadByteArray(puzzle.getThumbUrl(Splash.this)));
                }
            }
            return null;
        }

        private void startNextActivity() {
            Intent intent = new Intent(Splash.this, MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Example: a task that took 500 ms leaves a wait of 1500 ms, while one that took 2500
            // ms opens the menu at once.
            long difference = System.currentTimeMillis() - started;

            if (difference < TIME_TO_WAIT) {
                long wait = TIME_TO_WAIT - difference;

                // The progress view is hidden for the remaining wait, since the work is already
                // done.
                findViewById(R.id.progress).setVisibility(View.GONE);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Runs on the Timer's own thread once the delay expires; cancelling
                        // afterwards ends that one-shot timer's thread.
                        startNextActivity();
                        timer.cancel();
                    }
                }, wait);
            } else {
                startNextActivity();
            }
            super.onPostExecute(result);
        }
    }

}
