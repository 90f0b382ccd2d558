/*
 * Four visual quality levels, ordered from High down to Off.
 */
package org.nortavo.livewallpaperbonsai;

public enum VisualQuality
{
    High,
    Medium,
    Low,
    Off
}
