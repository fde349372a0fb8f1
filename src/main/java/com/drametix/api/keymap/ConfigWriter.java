/*
 * Edits an XML key-mapping configuration kept in the app's external cache directory. Each public
 * write method loads a DOM, changes the matching Key entries, stages the result in a temp file and
 * renames it over keys_config.txt. The DOM comes from the current keys_config.txt, or, for the
 * bulk method, from a model-specific default asset that is copied out first. The helpers share one
 * temp file name, used both as the copy that is parsed and as the output staging file, so one call
 * must finish before another starts. Checked I/O, parser and transformer failures are caught,
 * printed, and turned into false or null.
 */
package com.drametix.api.keymap;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigWriter {
	private final static String TAG = "SDK.Keymap.ConfWriter";
	/**
	 * Created by the first getInstance call, and later calls return it whatever context they pass.
	 */
	private static ConfigWriter Instance = null;

	private final static String STR_PA760 = "pa760";
	private final static String CONFIG_FILE = "keys_config.txt";
	private final static String CONFIG_FILE_TMP = "keys_config_tmp.txt";
	private final static String CONFIG_FILE_PA760 = "keys_config_pa760.txt";

	private Context context;
	/**
	 * Absolute external cache path with a trailing slash. Every file name in this class is
	 * appended to it.
	 */
	private String DESTINATION_DIR;

	public ConfigWriter(Context context) {
		// The application context keeps the shared instance from holding on to an Activity. It is
		// used later for the asset manager.
		this.context = context.getApplicationContext();
		DESTINATION_DIR = this.context.getExternalCacheDir().getAbsolutePath()+ "/";
	}

	public static ConfigWriter getInstance(Context context) {
		if (Instance == null) {
			Instance = new ConfigWriter(context);
		}
		return Instance;
	}

	/**
	 * Returns false if keys_config.txt cannot be copied or parsed, has no KeyRemapEnabled element,
	 * or cannot be written back.
	 */
	public boolean writeProgramKeyEnabledToXml(boolean isEnabled) {
		Document tmpDoc = null;
		boolean result = false;

		tmpDoc = getDocumentFromPath(DESTINATION_DIR + CONFIG_FILE);
		if (tmpDoc != null) {
			if (!replaceEnableEntity(tmpDoc, isEnabled)) {
				return false;
			}

			result = writeDocumentToFile(tmpDoc, DESTINATION_DIR + CONFIG_FILE);
		}

		return result;
	}

	/**
	 * Starts from a fresh copy of the model's default asset rather than the current file, so keys
	 * not in the list go back to their defaults. An empty list, or a model with no default,
	 * returns false without writing keys_config.txt.
	 */
	public boolean writeProgramKeyEntitiesToXml(List<ProgramKeyEntity> entities) {
		Document tmpDoc = null;
		int count = 0;
		boolean result = false;

		count = entities.size();
		if (count > 0) {
			// The asset must be copied out before getDocumentFromConfigFile parses that copy.
			if (this.getDefaultKeysConfig(Build.MODEL)) {
				tmpDoc = getDocumentFromConfigFile(Build.MODEL);
				if (tmpDoc != null) {
					for (ProgramKeyEntity entity : entities) {
						// The first entity whose KeyName is not found aborts the call, and the
						// edits already made to the in-memory document are never written.
						if (!replaceEntityInDocument(tmpDoc, entity)) {
							return false;
						}
					}

					result = writeDocumentToFile(tmpDoc, DESTINATION_DIR
							+ CONFIG_FILE);
				}
			}
		}

		return result;
	}

	/**
	 * Edits the current file for one key only, leaving all other keys as they are.
	 */
	public boolean writeProgramKeyEntityToXml(ProgramKeyEntity entity) {
		Document tmpDoc = null;
		boolean result = false;

		tmpDoc = getDocumentFromPath(DESTINATION_DIR + CONFIG_FILE);
		if (tmpDoc != null) {
			if (!replaceEntityInDocument(tmpDoc, entity)) {
				return false;
			}

			result = writeDocumentToFile(tmpDoc, DESTINATION_DIR + CONFIG_FILE);
		}

		return result;
	}

	/**
	 * The target is deleted and replaced only after the transform succeeds, so a transform failure
	 * leaves it untouched. The result of renameTo is returned.
	 */
	private boolean writeDocumentToFile(Document document, String filepath) {
		File xmlConfigFile = new File(filepath);
		File tmpFile = new File(DESTINATION_DIR + CONFIG_FILE_TMP);

		// The document is already in memory, so the old temp file, which may be the parse copy,
		// can be removed to start the output empty.
		if (tmpFile.exists()) {
			tmpFile.delete();
		}

		try {
			tmpFile.createNewFile();

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(tmpFile);
			transformer.transform(source, result);

			xmlConfigFile.delete();
			return tmpFile.renameTo(xmlConfigFile);
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		} catch (TransformerException te) {
			te.printStackTrace();
		}

		return false;
	}

	/**
	 * Only the first KeyRemapEnabled element changes. If there is none, the method returns false
	 * and the document is unchanged.
	 */
	private boolean replaceEnableEntity(Document document, boolean isEnabled) {
		NodeList tmpNodeList = null;

		tmpNodeList = document.getElementsByTagName("KeyRemapEnabled");

		if (tmpNodeList != null && tmpNodeList.getLength() > 0) {
			if (isEnabled)
				tmpNodeList.item(0).setTextContent("true");
			else
				tmpNodeList.item(0).setTextContent("false");

			return true;
		}

		return false;
	}

	/**
	 * Scans Key elements in document order and updates only the first whose first KeyName child
	 * matches exactly, so later duplicates are untouched. Key elements inside Param blocks have no
	 * KeyName child and are skipped. A null keyName never matches and returns false.
	 */
	private boolean replaceEntityInDocument(Document document,
			ProgramKeyEntity entity) {
		NodeList tmpNodeList = null;
		Element tmpElement = null;
		boolean result = false;

		tmpNodeList = document.getElementsByTagName("Key");

		for (int i = 0; i < tmpNodeList.getLength(); i++) {
			Node node = tmpNodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				tmpElement = (Element) node;
				if (tmpElement.getElementsByTagName("KeyName").item(0) != null
						&& tmpElement.getElementsByTagName("KeyName").item(0)
								.getTextContent().equals(entity.getKeyName())) {
					// replace KeyCode
					tmpElement.getElementsByTagName("KeyCode").item(0)
							.setTextContent(entity.getKeyCode());

					// replace Wakeup
					if (tmpElement.getElementsByTagName("Wakeup").item(0) != null) {
						// The value is written as decimal text, so wakeUp 1 becomes "1".
						try {
							tmpElement
									.getElementsByTagName("Wakeup")
									.item(0)
									.setTextContent(
											String.format("%d",
													entity.getWakeUp()));
						} catch (Exception ex) {
							Log.e(TAG,
									String.format(
											"Get exception while setting element %s",
											tmpElement
													.getElementsByTagName(
															"KeyName").item(0)
													.getTextContent()));
							ex.printStackTrace();
						}
					}
					else if (Build.MODEL.contains("PA760")){
						Element WakeUp = document.createElement("Wakeup");
						WakeUp.setTextContent("0");
						tmpElement.appendChild(WakeUp);
					}
					
					// replace BroadcastKeyDownAction
					replaceBroadcastDownKey(document, tmpElement, entity);

					// replace BroadcastKeyUpAction
					replaceBroadcastUpKey(document, tmpElement, entity);

					// replace StartActivity
					replaceStartActivityParam(document, tmpElement, entity);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Replaces rather than merges: the old block is removed, and a new one is added only for a
	 * non-empty list, so an empty list clears it.
	 */
	private void replaceStartActivityParam(Document document,
			Element keyElement, ProgramKeyEntity entity) {
		List<StartActivityParamEntity> tmpList = entity
				.getStartActivityParamEntities();

		if (keyElement.getElementsByTagName("StartActivityParams").getLength() > 0) {
			keyElement.removeChild(keyElement.getElementsByTagName(
					"StartActivityParams").item(0));
		}
		if (tmpList.size() > 0) {
			Element StartActivityParams = document
					.createElement("StartActivityParams");
			keyElement.appendChild(StartActivityParams);

			for (StartActivityParamEntity tmpEntity : tmpList) {
				Element Param = document.createElement("Param");
				StartActivityParams.appendChild(Param);

				// For ("a","b") this builds a Param element holding a Key element with "a" and a
				// Value element with "b".
				Element Key = document.createElement("Key");
				Key.setTextContent(tmpEntity.getStartActivityKey());
				Param.appendChild(Key);

				Element Value = document.createElement("Value");
				Value.setTextContent(tmpEntity.getStartActivityValue());
				Param.appendChild(Value);
			}

		}
	}

	/**
	 * A null key-up entity removes any existing BroadcastKeyUp section and adds nothing. Action is
	 * always written, and ActionParams only when there are parameters.
	 */
	private void replaceBroadcastUpKey(Document document, Element keyElement,
			ProgramKeyEntity entity) {
		BroadcastKeyUpEntity tmpKeyUp = entity.getKeyUpEntity();

		if (keyElement.getElementsByTagName("BroadcastKeyUp").getLength() > 0) {
			keyElement.removeChild(keyElement.getElementsByTagName(
					"BroadcastKeyUp").item(0));
		}

		if (tmpKeyUp != null) {
			Element BroadcastKeyUpAction = document
					.createElement("BroadcastKeyUp");
			keyElement.appendChild(BroadcastKeyUpAction);

			Element tupAction = document.createElement("Action");
			tupAction.setTextContent(tmpKeyUp.getActionName());
			BroadcastKeyUpAction.appendChild(tupAction);

			List<BroadcastKeyUpEntity.UpParam> tmpPar = tmpKeyUp.getUpParams();
			if (tmpPar.size() > 0) {
				Element ActionParams = document.createElement("ActionParams");
				BroadcastKeyUpAction.appendChild(ActionParams);

				for (BroadcastKeyUpEntity.UpParam tmpEntity : tmpPar) {

					Element Param = document.createElement("Param");
					ActionParams.appendChild(Param);

					Element Key = document.createElement("Key");
					Key.setTextContent(tmpEntity.upKey);
					Param.appendChild(Key);

					Element Value = document.createElement("Value");
					Value.setTextContent(tmpEntity.upValue);
					Param.appendChild(Value);
				}

			}
		}
	}

	/**
	 * Builds BroadcastKeyDown, then Action, then an optional ActionParams with one Param element
	 * per DownParam in list order.
	 */
	private void replaceBroadcastDownKey(Document document, Element keyElement,
			ProgramKeyEntity entity) {
		BroadcastKeyDownEntity tmpKeyDown = entity.getKeyDownEntity();

		if (keyElement.getElementsByTagName("BroadcastKeyDown").getLength() > 0) {
			keyElement.removeChild(keyElement.getElementsByTagName(
					"BroadcastKeyDown").item(0));
		}

		if (tmpKeyDown != null) {
			Element BroadcastKeyDownAction = document
					.createElement("BroadcastKeyDown");
			keyElement.appendChild(BroadcastKeyDownAction);

			Element Action = document.createElement("Action");
			Action.setTextContent(tmpKeyDown.getActionName());
			BroadcastKeyDownAction.appendChild(Action);

			List<BroadcastKeyDownEntity.DownParam> tmpPar = tmpKeyDown.getDownParams();
			if (tmpPar.size() > 0) {
				Element ActionParams = document.createElement("ActionParams");
				BroadcastKeyDownAction.appendChild(ActionParams);

				for (BroadcastKeyDownEntity.DownParam tmpEntity : tmpPar) {

					Element Param = document.createElement("Param");
					ActionParams.appendChild(Param);

					Element Key = document.createElement("Key");
					Key.setTextContent(tmpEntity.downKey);
					Param.appendChild(Key);

					Element Value = document.createElement("Value");
					Value.setTextContent(tmpEntity.downValue);
					Param.appendChild(Value);
				}

			}

		}
	}

	/**
	 * Parses a copy in the temp file rather than the source itself. A missing source throws
	 * FileNotFoundException, which is an IOException, so the method returns null.
	 */
	private Document getDocumentFromPath(String src) {
		File sourceFile = new File(src);
		File tmpFile = new File(DESTINATION_DIR + CONFIG_FILE_TMP);

		try {
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}

			this.copyFileUsingFileChannels(sourceFile, tmpFile);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(tmpFile);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		}

		return null;
	}

	/**
	 * Only model names containing pa760 in any case select a config file. For all other models,
	 * nothing is copied or parsed and null is returned.
	 */
	private Document getDocumentFromConfigFile(String strModel) {
		Document tmpDoc = null;
		String strConfig = null;
		File configFile = null;
		File tmpFile = new File(DESTINATION_DIR + CONFIG_FILE_TMP);

		if (strModel.toLowerCase().contains(STR_PA760)) {
			strConfig = CONFIG_FILE_PA760;
		}

		configFile = new File(DESTINATION_DIR + strConfig);
		if (strConfig != null) {
			try {
				if (!tmpFile.exists()) {
					tmpFile.createNewFile();
				}

				this.copyFileUsingFileChannels(configFile, tmpFile);
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				tmpDoc = db.parse(tmpFile);
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			}
		}

		return tmpDoc;
	}

	/**
	 * Copies the whole file in one transferFrom from position 0. FileOutputStream truncates dest
	 * first, so no bytes from a longer earlier temp file remain. Both channels are closed even
	 * when the transfer throws.
	 */
	private void copyFileUsingFileChannels(File source, File dest)
			throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(dest).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}

	/**
	 * Example: "XYZ-PA760" lowercases to contain pa760, so the keys_config_pa760.txt asset is
	 * copied out. Other models return false.
	 */
	private boolean getDefaultKeysConfig(String strModel) {
		boolean result = false;

		if (strModel.toLowerCase().contains(STR_PA760)) {
			result = this.copyFileToPath(DESTINATION_DIR, CONFIG_FILE_PA760);
		}

		return result;
	}

	/**
	 * Recreates path plus filename from the asset of the same name in 8192-byte chunks. Returns
	 * true only after the whole stream is written and both streams are closed. An IOException
	 * returns false and may leave a partial file.
	 */
	private boolean copyFileToPath(String path, String filename) {
		AssetManager assetManager = context.getAssets();
		boolean isSuccessed = false;

		InputStream in = null;
		OutputStream out = null;
		byte[] buffer = new byte[8192];
		int read;

		String filepath = path + filename;
		File file = new File(filepath);

		// Deleting first keeps stale content from an earlier copy out of the new file.
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();

			in = assetManager.open(filename);
			out = new FileOutputStream(filepath);

			// read() returns -1 at end of stream
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			out.flush();

			if (in != null)
				in.close();

			out.close();
			isSuccessed = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccessed;
	}
}
