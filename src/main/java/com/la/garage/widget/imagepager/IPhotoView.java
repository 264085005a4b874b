/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.la.garage.widget.imagepager;

public interface IPhotoView {

}
