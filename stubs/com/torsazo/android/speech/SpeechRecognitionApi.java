// Stand-in for the wearable SDK's SpeechRecognitionApi (the SDK is not available): an Activity
// that asks the system speech recognizer for one utterance and hands back the best match.
package com.torsazo.android.speech;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class SpeechRecognitionApi {
    public abstract static class SpeechRecogActivity extends Activity {
        private static final int REQUEST_RECOGNITION = 0x5350;

        public abstract void onRecognitionSuccess(String text);

        public abstract void onRecognitionFailed();

        public void startRecognition() {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, REQUEST_RECOGNITION);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_RECOGNITION) {
                return;
            }
            ArrayList<String> results = resultCode == RESULT_OK && data != null
                    ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
            if (results != null && !results.isEmpty()) {
                onRecognitionSuccess(results.get(0));
            } else {
                onRecognitionFailed();
            }
        }
    }
}
