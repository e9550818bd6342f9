// Stand-in for the Mobvista SDK (com.mobvista.msdk.out): one native ad offer. No offer is ever
// delivered here.
package com.mobvista.msdk.out;

public class Campaign {
}
