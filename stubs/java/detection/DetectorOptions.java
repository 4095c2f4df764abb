// Stand-in for the barcode detector's options (no Play-services Vision here): which code formats to look for, 0 = all.
package detection;

public class DetectorOptions
{
    public int formats;
}
