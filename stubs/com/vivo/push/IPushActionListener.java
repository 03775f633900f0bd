// Stand-in for vivo push SDK (com.vivo.push, not served here): only the members this app calls.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
