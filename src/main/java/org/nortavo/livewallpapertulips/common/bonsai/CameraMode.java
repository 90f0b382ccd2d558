/*
 * The camera choices kept in the bonsai renderer's cameraMode field.
 */
package org.nortavo.livewallpapertulips.common.bonsai;

public enum CameraMode
{
    Rotating,
    RandomPositions
}
