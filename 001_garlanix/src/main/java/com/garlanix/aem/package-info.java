/**
 * Declares version 1.0.0 for the com.garlanix.aem package when exported.
 */
@Version("1.0.0")
package com.garlanix.aem;

import aQute.bnd.annotation.Version;
