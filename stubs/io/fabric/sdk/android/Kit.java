// Stand-in for Fabric's kit base class (not the real SDK).
package io.fabric.sdk.android;

public abstract class Kit {
}
