// Stand-in for the camera source that feeds a CodeDetector. There is no camera device here: start() throws
// IOException("no camera"), so the preview stays empty and no frame reaches the detector.
package scanner;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraPreview
{
    public Context context;
    public int previewWidth;
    public int previewHeight;
    public boolean autoFocus;
    public FrameHandler frameHandler;

    public CameraPreview(Object unused)
    {
    }

    public void start(SurfaceHolder holder) throws IOException
    {
        throw new IOException("no camera");
    }

    public void stop()
    {
        // no camera was opened, so there is nothing to stop
    }

    public void release()
    {
        stop();
        if (frameHandler != null && frameHandler.detector != null && frameHandler.detector.listener != null)
            frameHandler.detector.listener.release();
    }

    public class FrameHandler
    {
        public CodeDetector detector;

        public FrameHandler(CodeDetector detector)
        {
            this.detector = detector;
        }
    }
}
