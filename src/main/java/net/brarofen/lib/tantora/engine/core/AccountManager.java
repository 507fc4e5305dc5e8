package net.brarofen.lib.tantora.engine.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import java.io.*;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Stores the account list and exports/imports it as files. */
public class AccountManager {
	// Fixed key of the export file format
	private static final byte[] EXPORT_KEY = "TantoraAccList16".getBytes();
	private final SharedPreferences prefs;
	private final File dir = new File(Environment.getExternalStorageDirectory(), "AccountList");

	public interface AccountImportHook { Account hook(Account account); }

	public AccountManager(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public List<Account> loadAccountList() {
		String s = prefs.getString("accounts", null);
		return s == null ? new ArrayList<>() : fromBytes(Base64.decode(s, Base64.DEFAULT));
	}

	public void saveAccountList(List<Account> list) {
		prefs.edit().putString("accounts", Base64.encodeToString(toBytes(list), Base64.DEFAULT)).commit();
	}

	// Replaces the account with the same email, else appends
	public void addAccount(Account account) {
		List<Account> list = loadAccountList();
		int i = 0;
		while (i < list.size() && !list.get(i).getEmail().equals(account.getEmail())) i++;
		if (i < list.size()) list.set(i, account);
		else list.add(account);
		saveAccountList(list);
	}

	public void exportAccountList(String fileName) throws Exception {
		write(fileName, crypt(Cipher.ENCRYPT_MODE, toBytes(loadAccountList())));
	}

	public void exportAccountListNoEncrypt(String fileName) throws Exception {
		write(fileName, toBytes(loadAccountList()));
	}

	public List<String> getExportedAccountFileList() {
		List<String> list = new ArrayList<>();
		String[] names = dir.list();
		if (names != null) Collections.addAll(list, names);
		Collections.sort(list);
		return list;
	}

	public boolean accountListFileExists(String fileName) {
		return new File(dir, fileName).exists();
	}

	public void deleteExportedFile(String fileName) {
		new File(dir, fileName).delete();
	}

	public void importAccountList(String fileName, AccountImportHook hook) throws Exception {
		File file = new File(dir, fileName);
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		// Plain files start with the Java serialization magic 0xACED
		if (data[0] != (byte) 0xAC || data[1] != (byte) 0xED) data = crypt(Cipher.DECRYPT_MODE, data);
		for (Account account : fromBytes(data)) addAccount(hook.hook(account));
	}

	private void write(String fileName, byte[] data) throws IOException {
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(data);
		}
	}

	private static byte[] crypt(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, new SecretKeySpec(EXPORT_KEY, "AES"));
		return cipher.doFinal(data);
	}

	private static byte[] toBytes(List<Account> list) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(list);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static List<Account> fromBytes(byte[] data) {
		try {
			return (List<Account>) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
