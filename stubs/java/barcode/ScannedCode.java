// Stand-in for one detected barcode: the text it carries.
package barcode;

public class ScannedCode
{
    public String rawValue;
}
