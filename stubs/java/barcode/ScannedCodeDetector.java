// Stand-in for the barcode detector: a CodeDetector of ScannedCode on a DetectorEngine. No camera feeds it;
// a test passes codes to its listener as if a frame had been scanned.
package barcode;

import detection.DetectorEngine;
import scanner.CodeDetector;

public class ScannedCodeDetector extends CodeDetector<ScannedCode>
{
    public final DetectorEngine engine;

    public ScannedCodeDetector(DetectorEngine engine, Object unused)
    {
        this.engine = engine;
    }
}
