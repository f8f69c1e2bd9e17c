import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Manages server and client activities.
 */
public final class BluetoothManager
		implements Runnable, DiscoveryListener {
	/**
	 * 1 while an inquiry runs, 0 when idle; searchState works the same way for service searches.
	 */
	public volatile int inquiryState;
	public volatile int searchState;
	/**
	 * 1 while the listener accepts, 2 once it has exited, 0 otherwise.
	 */
	public volatile int serverState;
	public UUID[] searchUuids;
	public UUID uuid;
	public Vector devices;
	public Vector serviceRecords;
	public Vector connections;
	public ServiceRecord serverRecord;
	public LocalDevice localDevice;
	public DiscoveryAgent discoveryAgent;
	public Thread listenerThread;
	public StreamConnectionNotifier notifier;
	public int[] searchTransactionIds;
	public int[] attributeIds;
	public GameController controller;
	
	/**
	 * Initializes local device, discovery agent, and vectors.
	 * @throws Exception If the device is not a supported Bluetooth device.
	 */
	public BluetoothManager(String serviceUuidText) throws Exception {
		// Construct the UUID to use in the SDP query.
		uuid = new UUID(serviceUuidText, false);
		// Retrieve the local Bluetooth device object.
		localDevice = LocalDevice.getLocalDevice();
		// Get the Bluetooth stack's DiscoveryAgent object.
		discoveryAgent = localDevice.getDiscoveryAgent();
		// Construct the containers for devices and service records.
		devices = new Vector();
		serviceRecords = new Vector();
		// Construct the array of UUIDs to search.
		searchUuids = new UUID[2];
		// 0x1101 is the standard Serial Port service class; a record must carry both UUIDs to
		// match.
		searchUuids[0] = new UUID(0x1101);
		searchUuids[1] = uuid;
		// Construct the search attributes array.
		attributeIds = new int[1];
		// Construct the container for connections.
		connections = new Vector();
	}
	
	/**
	 * Stop inquiry, service search, and server.
	 * @throws Exception If the server cannot be closed.
	 */
	public final void stop() throws Exception {
		if (inquiryState == 1)
			cancelInquiry();
		if (searchState == 1)
			cancelServiceSearch();
		stopServer(true);
	}
	
	/**
	 * Start a Bluetooth inquiry and report discovered devices.
	 * @throws Exception If the Bluetooth device is busy or inoperable.
	 */
	public final void startInquiry() throws Exception {
		// Reset the list of remote devices discovered and start a new inquiry.
		if (inquiryState != 1) {
			// Set before starting; inquiryCompleted returns it to 0, and discoverServices polls
			// for that.
			inquiryState = 1;
			// Clear the container for remote devices.
			devices.removeAllElements();
			// Start the device inquiry; if it cannot start, no inquiryCompleted will come.
			try {
				discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
			}
			catch (Exception error) {
				inquiryState = 0;
				throw error;
			}
		}
	}
	
	/**
	 * Cancels the Bluetooth device inquiry.
	 */
	public final void cancelInquiry() {
		// A cancelled inquiry still reports through inquiryCompleted, which resets the state.
		if (inquiryState == 1)
			// Cancel the current Bluetooth inquiry.
			discoveryAgent.cancelInquiry(this);
	}
	
	/**
	 * Report services and their attributes located by the specified UUID.
	 * @param attributeId The service attribute ID.
	 * @throws Exception If the Bluetooth device is busy or inoperable.
	 */
	public final synchronized void startServiceSearch(int attributeId) throws Exception {
		RemoteDevice remoteDevice;
		
		// With no devices, or with a search already running, nothing starts and searchState is
		// unchanged.
		if (devices.size() > 0 && searchState != 1) {
			searchState = 1;
			// Clear the container service records.
			serviceRecords.removeAllElements();
			// Set the attribute ID.
			attributeIds[0] = attributeId;
			// Construct the container for transaction IDs.
			searchTransactionIds = new int[devices.size()];
			// Start the search on existing devices.
			for (int i = 0; i < devices.size(); i++) {
				remoteDevice = (RemoteDevice)devices.elementAt(i);
				try {
					// Each transaction ID goes into the slot matching its device's position.
					searchTransactionIds[i] = discoveryAgent.searchServices(
							attributeIds, searchUuids, remoteDevice, this);
				}
				catch (Exception error) {
					// A search that could not start counts as completed.
					searchTransactionIds[i] = -1;
				}
			}
			// Ends the search at once if none could start.
			serviceSearchCompleted(-1, DiscoveryListener.SERVICE_SEARCH_ERROR);
		}
	}
	
	/**
	 * Abort any Service Discovery Transactions that are in progress.
	 */
	public final void cancelServiceSearch() {
		// Each cancelled transaction still ends in serviceSearchCompleted.
		if (searchState == 1)
			for (int i = 0; i < searchTransactionIds.length; i++)
				discoveryAgent.cancelServiceSearch(searchTransactionIds[i]);
	}
	
	/**
	 * Starts a bluetooth server.
	 * @throws Exception If the server cannot be opened.
	 */
	public final void startServer(String serviceName, int attributeId, GameController c)
			throws Exception {
		if (serverState != 1) {
			// Stays discoverable so client inquiries find this device until stopServer turns it
			// off.
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);
			controller = c;
			// Construct the URL of the server connection.
			StringBuffer url = new StringBuffer("btspp://localhost:");
			url.append(uuid.toString());
			url.append(";name=").append(serviceName);
			url.append(";authorize=false");
			// A btspp localhost URL opens a notifier and creates this service's record.
			notifier = (StreamConnectionNotifier)Connector.open(url.toString());
			// Obtain a reference to the ServiceRecord that was added by the service.
			serverRecord = localDevice.getRecord(notifier);
			// Set the service name attribute.
			DataElement serviceData = new DataElement(DataElement.STRING, serviceName);
			// The record is published when acceptAndOpen is first called, so this change goes out
			// with it.
			serverRecord.setAttributeValue(attributeId, serviceData);
			// Start listener thread.
			listenerThread = new Thread(this);
			// serverState becomes 1 before the listener runs, so stopServer can stop it at once.
			serverState = 1;
			listenerThread.start();
		}
	}
	
	/**
	 * Stops a bluetooth server.
	 * @throws Exception If the server cannot be closed.
	 */
	public final void stopServer(boolean wait) throws Exception {
		if (serverState == 1) {
			serverState = 0;
			// Closing the notifier makes the pending acceptAndOpen throw, so the listener loop
			// sees 0 and exits.
			notifier.close();
			// With wait, this blocks until run() sets 2, so it must never be passed true from the
			// listener thread.
			if (wait) {
				// Wait for the thread to die.
				while (serverState != 2)
					Thread.sleep(100);
			}
			notifier = null;
			controller = null;
			localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
			// Back to 0 after the listener's 2 so a later startServer can run.
			serverState = 0;
		}
	}
	
	/**
	 * Discovers services and reports service records on a device.
	 * @param attributeId The service attribute ID.
	 * @throws Exception If the Bluetooth device is busy or inoperable.
	 */
	public final void discoverServices(int attributeId) throws Exception {
		// Blocks the caller, polling every 100 ms until the callbacks reset each state.
		cancelInquiry();
		cancelServiceSearch();
		startInquiry();
		while (inquiryState == 1)
			Thread.sleep(100);
		// Without devices no search starts and serviceRecords keeps its previous contents.
		if (devices.size() > 0) {
			startServiceSearch(attributeId);
			while (searchState == 1)
				Thread.sleep(100);
		}
	}
	
	/**
	 * Creates a connection to a discovered service.
	 * @param index Service index.
	 * @return The connection streams.
	 * @throws Exception If the connection cannot be opened.
	 */
	public final ConnectionStreams openConnection(int index) throws Exception {
		StreamConnection connection;
		ServiceRecord serviceRecord;
		
		// index must be below serviceRecords.size(). The URL asks for no authentication or
		// encryption and does not require the master role.
		serviceRecord = (ServiceRecord)serviceRecords.elementAt(index);
		connection = (StreamConnection)Connector.open(
				serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
		// Only the streams are kept, not the StreamConnection.
		return new ConnectionStreams(connection.openInputStream(),
				connection.openOutputStream());
	}
	
	/**
	 * Accepts incoming connections while the server runs.
	 */
	public final void run() {
		StreamConnection connection;
		ConnectionStreams streams = null;
		
		while (serverState == 1) {
			try {
				// Blocks until a client connects; any exception, including the one caused by
				// close, just rechecks serverState.
				connection = notifier.acceptAndOpen();
				streams = new ConnectionStreams(connection.openInputStream(),
						connection.openOutputStream());
				connections.addElement(streams);
				// Passes the index of the connection just added.
				controller.selectConnection(connections.size() - 1);
			}
			catch (Exception error) {}
		}
		serverState = 2;
	}
	
	/**
	 * Called when a remote device is discovered by the inquiry.
	 * @param remoteDevice The device discovered.
	 * @param deviceClass The class of device.
	 */
	public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
		// Add the device to the vector list.
		if (devices.indexOf(remoteDevice) == -1)
			devices.addElement(remoteDevice);
	}
	
	/**
	 * Called when the inquiry is completed.
	 * @param discoveryType <code>INQUIRY_COMPLETED</code>,
	 * <code>INQUIRY_ERROR</code>, or <code>INQUIRY_TERMINATED</code>.
	 */
	public final void inquiryCompleted(int discoveryType) {
		if (discoveryType == DiscoveryListener.INQUIRY_ERROR)
			inquiryState = 3;
		else if (discoveryType == DiscoveryListener.INQUIRY_TERMINATED)
			inquiryState = 2;
		// Whatever the type, inquiryState ends at 0, which releases discoverServices.
		inquiryState = 0;
	}
	
	/**
	 * Called when a service record is discovered by the
	 * {@link DiscoveryAgent#searchServices(int[], UUID[], RemoteDevice, DiscoveryListener)}
	 * method.
	 * @param transID The transaction ID of the service search that is posting the result.
	 * @param serviceRecs List of service records that have been found during the search.
	 */
	public final void servicesDiscovered(int transID, ServiceRecord[] serviceRecs) {
		// Records from all devices share one list in arrival order, and the join menu indexes into
		// it.
		for (int i = 0; i < serviceRecs.length; i++)
			serviceRecords.addElement(serviceRecs[i]);
	}
	
	/**
	 * Called when a service search is completed or was terminated because of an error.
	 * @param transactionID The transaction ID identifying the request.
	 * @param responseCode The response code that indicates the status of the transaction.
	 */
	 public final synchronized void serviceSearchCompleted(int transactionID, int responseCode) {
		int searchIndex = -1, i;
		
		// Completed transactions are marked -1 and unknown IDs are ignored. responseCode is not
		// checked, so errors count as completion.
		for (i = 0; i < searchTransactionIds.length; i++) {
			if (searchTransactionIds[i] == transactionID) {
				searchIndex = i;
				break;
			}
		}
		if (searchIndex == -1)
			return;
		else
			searchTransactionIds[searchIndex] = -1;
		for (i = 0; i < searchTransactionIds.length; i++)
			if (searchTransactionIds[i] != -1)
				return;
		// Reached only once every transaction has completed.
		searchState = 0;
	}
}
