/*
 * Path subclass marked Serializable; Path itself is not, so Java serialization writes none of its
 * geometry.
 */
package com.ixvivio.photodecorator;

import android.graphics.Path;

import java.io.Serializable;

public class CPath extends Path implements Serializable{

	private static final long serialVersionUID = -4207525077042258235L;

}
