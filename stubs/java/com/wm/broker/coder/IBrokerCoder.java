// Stand-in for the integration server's coder between broker event data and IData.
package com.wm.broker.coder;

import com.wm.data.IData;
import com.wm.lang.ns.NSRecord;

public interface IBrokerCoder
{
	IData decodeFromBytes(byte[] bytes, NSRecord record) throws Exception;
}
