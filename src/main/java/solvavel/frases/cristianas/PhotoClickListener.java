/*
 * Callback taking the adapter position of a clicked photo.
 */
package solvavel.frases.cristianas;

public interface PhotoClickListener {
    void onPhotoClick(int position);
}
