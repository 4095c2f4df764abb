// Stand-in for the camera detector base class: keeps the listener that receives each frame's results.
package scanner;

import android.util.SparseArray;

public class CodeDetector<T>
{
    public ResultListener<T> listener;

    public void setResultListener(ResultListener<T> listener)
    {
        this.listener = listener;
    }

    public interface ResultListener<T>
    {
        void release();

        void onResults(Results<T> results);
    }

    public static class Results<T>
    {
        public SparseArray<T> items;

        public Results(SparseArray<T> items)
        {
            this.items = items;
        }
    }
}
