// Stand-in for the barcode detector's native engine: holds its context and options; there is no decoder behind it.
package detection;

import android.content.Context;

public class DetectorEngine
{
    public final Context context;
    public final DetectorOptions options;

    public DetectorEngine(Context context, DetectorOptions options)
    {
        this.context = context;
        this.options = options;
    }
}
