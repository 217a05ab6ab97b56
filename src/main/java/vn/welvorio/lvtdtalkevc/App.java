package vn.welvorio.lvtdtalkevc;

import android.speech.tts.TextToSpeech;

public class App extends vn.welvorio.lvtd.App {

    private TextToSpeech mTts;

    @Override
    public TextToSpeech getTts() {
        return mTts;
    }

    @Override
    public void setTts(TextToSpeech mTts) {
        this.mTts = mTts;
    }
}
