// Stand-in for the integration server's document type node.
package com.wm.lang.ns;

public class NSRecord
{
}
