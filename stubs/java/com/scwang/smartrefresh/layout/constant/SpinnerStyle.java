// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant): how a header or footer
// follows the drag. The stand-in layout moves every header and footer the same way.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
