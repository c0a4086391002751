/*
 * License whose lookup takes the value store.A returns for the key. It falls back to the
 * LicenseInfo defaults when isValid is false or that value is null or empty. isValid returns
 * store.B(), or false when that throws GeneralSecurityException.
 */
package ch.talterio.jastine.pub.gr.jur.license;

import com.B.C.C;

import java.io.File;
import java.security.GeneralSecurityException;

public class LicenseFile extends LicenseInfo {
	C	store;

	public LicenseFile(File base) {
		store = C.A(base);
	}

	public boolean isValid() {
		boolean result;
		try {
			result = store.B();
		} catch (GeneralSecurityException e) {
			result = false;
		}
		return result;
	}

	@Override
	public String lookup(String key) {
		String result = null;
		if (!isValid()) {
			result = super.lookup(key);
		} else {
			result = store.A(key);
			if (result == null || result.equals("")) {
				result = super.lookup(key);
			}
		}
		return result;
	}
	
	public int getLicensedCount(){
		return store.C();
	}
}
