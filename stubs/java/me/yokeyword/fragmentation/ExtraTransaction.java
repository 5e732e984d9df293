// Stand-in for Fragmentation (me.yokeyword.fragmentation): the custom-transaction builder. The app only
// passes it on, so it carries nothing.
package me.yokeyword.fragmentation;

public abstract class ExtraTransaction {
}
