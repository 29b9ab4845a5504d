/*
 * Fetches the configuration for a program and language from a web service, then, unless login has
 * been disabled on the shared GlobalState, brings each image-bearing item up to date on external
 * storage. Landing pages, slide items, tab items, icons and products are each compared with their
 * stored copy by id and version: an unchanged one only records its stored URL-to-location pair in
 * the shared downloaded-images map, while a new or changed one goes to a Worker on a three-thread
 * pool. Workers that fail are retried once on a fresh pool, and a failure in the retry is thrown
 * to the caller. Most loops poll the login-disable flag so that a cancelled login stops the work
 * early.
 */
package com.zentemex.acnmobile.common.applicationcontroller;

import android.app.Activity;
import android.os.Environment;

import com.zentemex.acnmobile.common.dao.IconDAO;
import com.zentemex.acnmobile.common.dao.LandingPageDAO;
import com.zentemex.acnmobile.common.dao.ProductDAO;
import com.zentemex.acnmobile.common.dao.SlideItemDAO;
import com.zentemex.acnmobile.common.dao.TabItemDAO;
import com.zentemex.acnmobile.common.entity.ConfigFileEntity;
import com.zentemex.acnmobile.common.entity.Icon;
import com.zentemex.acnmobile.common.entity.LandingPage;
import com.zentemex.acnmobile.common.entity.Product;
import com.zentemex.acnmobile.common.entity.SlideItem;
import com.zentemex.acnmobile.common.entity.TabItem;
import com.zentemex.acnmobile.common.shareddata.GlobalState;
import com.zentemex.acnmobile.common.util.DownloadException;
import com.zentemex.acnmobile.common.util.Worker;
import com.zentemex.acnmobile.webservice.configurationfile.ConfigFileExtService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ConfigFileManager {

	private static final String IMAGE_FOLDER = "ACN2GO/Images/";
	/**
	 * Resolved once, when the class loads, from the external storage root, so every call writes
	 * under the same absolute folder; the trailing slash lets callers append file names directly.
	 */
	private static final String PATH_TO_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ IMAGE_FOLDER;
	/**
	 * Used for both the first pass and the retry pool, so at most three downloads run at once in
	 * each pass.
	 */
	private static final int NUM_THREADS = 3;

	/**
	 * Blocks the calling thread until every download and retry has ended; the activity is only
	 * used to reach the GlobalState application object.
	 */
	public void getConfigFile(String programId,String language, Activity activity) throws Exception {
		ConfigFileEntity configFileResponse;
		try {
			ConfigFileExtService configFileExtService = new ConfigFileExtService();
			configFileResponse = configFileExtService.getConfigFile(programId,language);
		} catch (Throwable e) {
			throw new Exception("error downloading or parsing configFile  "+ e.getMessage());
		}
		// Any result code other than "0" stops here with the service's own error text, before
		// folders are created or anything is downloaded.
		if (!configFileResponse.getResultCode().equals("0")) {
			String errMessage = configFileResponse.getErrMessage();
			// Report the service error to the caller
			throw new Exception(errMessage);

		} else {
			//Create directories to save images
			new File(PATH_TO_SDCARD).mkdirs();
			
			GlobalState globalState =  (GlobalState) activity.getApplication();
			
			// If login was already cancelled, nothing is downloaded and the method returns
			// normally.
			if (!globalState.isLoginDisable()) {
				ExecutorService executor = Executors.newFixedThreadPool(NUM_THREADS);
				List<Future<Integer>> itemsToDownload = new ArrayList<Future<Integer>>();
				List<Worker> listProblem = new ArrayList<Worker>();
				
				Iterator iterator = configFileResponse.getLandingPages().iterator();
				LandingPage newLandingPage;
				while (iterator.hasNext()) {
					newLandingPage = (LandingPage)iterator.next();
					// Checked before each item, so a cancel during the scan shuts the pool down;
					// shutdown lets tasks that were already submitted run to completion.
					if (globalState.isLoginDisable()) {
						executor.shutdown();
						return;
					}
					//Check if the landing page was downloaded before
					LandingPage dBLandingPage = LandingPageDAO.getLandingPageByID(newLandingPage.getCtr());
					// Same id and equal version mean the stored image is current, so its URL and
					// local path go into the shared map and no download is made; for example,
					// stored version 3 with incoming 3 is skipped, while incoming 4 is downloaded.
					if(dBLandingPage!=null && newLandingPage.getVersion().equals(dBLandingPage.getVersion())) {
						globalState.getDownloadedImages().put(dBLandingPage.getImageURL(),dBLandingPage.getImageLocation());
						continue;
					}
					Callable<Integer> worker = new Worker(newLandingPage, globalState);
					itemsToDownload.add(executor.submit(worker));
				}

				iterator = configFileResponse.getSlideItems().iterator();
				SlideItem newSlideItem;
				while (iterator.hasNext()) {
					newSlideItem= (SlideItem)iterator.next();
					if (globalState.isLoginDisable()) {
						executor.shutdown();
						return;
					}
					//Check if the slide item was downloaded before
					SlideItem dBSlideItem = SlideItemDAO.getSlideItemByID(newSlideItem.getCtr());
					if(dBSlideItem!=null && newSlideItem.getVersion().equals(dBSlideItem.getVersion())) {
						globalState.getDownloadedImages().put(dBSlideItem.getImageURL(),dBSlideItem.getImageLocation());
						continue;
					}
					
					Callable<Integer> worker = new Worker(newSlideItem,globalState);
					itemsToDownload.add(executor.submit(worker));
				}

				iterator = configFileResponse.getTabItems().iterator();
				TabItem newTabItem;
				while (iterator.hasNext()) {
					newTabItem = (TabItem)iterator.next();
					if (globalState.isLoginDisable()) {
						executor.shutdown();
						return;
					}
					//Check if the tab item was downloaded before
					TabItem dBTabItem = TabItemDAO.getTabItemByID(newTabItem.getCtr());
					if(dBTabItem!=null && newTabItem.getVersion().equals(dBTabItem.getVersion())) {
						globalState.getDownloadedImages().put(dBTabItem.getImageURL(),dBTabItem.getImageLocation());
						continue;
					}
					Callable<Integer> worker = new Worker(newTabItem,globalState);
					itemsToDownload.add(executor.submit(worker));
				}

				iterator = configFileResponse.getIcons().iterator();
				Icon newIcon;
				// Unlike the other loops, this one does not poll the login-disable flag, so every
				// icon is scanned even after a cancel.
				while (iterator.hasNext()) {
					newIcon = (Icon)iterator.next();
					//Check if the icon was downloaded before
					Icon dBIcon = IconDAO.getIconByID(newIcon.getId());
					if(dBIcon!=null && newIcon.getVersion().equals(dBIcon.getVersion())) {
						globalState.getDownloadedImages().put(dBIcon.getImageURL(),dBIcon.getImageLocation());
						continue;
					}
					Callable<Integer> worker = new Worker(newIcon,globalState);
					itemsToDownload.add(executor.submit(worker));
				}
				
				iterator = configFileResponse.getProducts().iterator();
				Product newProduct;
				while (iterator.hasNext()) {
					newProduct = (Product)iterator.next();
					if (globalState.isLoginDisable()) {
						executor.shutdown();
						return;
					}
					//Check if the product was downloaded before
					Product dBProduct = ProductDAO.getProductByID(newProduct.getCtr());
					if(dBProduct!=null && newProduct.getVersion().equals(dBProduct.getVersion())) {
						globalState.getDownloadedImages().put(dBProduct.getImageURL(),dBProduct.getImageLocation());
						// Products carry two images, so both the regular and the portrait URL are
						// mapped to their stored locations.
						globalState.getDownloadedImages().put(dBProduct.getImageURLPortrait(),dBProduct.getImageLocationPortrait());
						continue;
					}
					// The display-size flag is copied onto the product before the Worker is built
					// from it.
					newProduct.setLarge(globalState.isLargeDisplay());
					Callable<Integer> worker = new Worker(newProduct, globalState);
					itemsToDownload.add(executor.submit(worker));
				}
				
				
				/* In this section, I wait for all the futures to check is there was
				 *  a problem when downloading, if there was a problem during this time,
				 *  I add the worker to a list and try again once all the futures finish.
				 */
				iterator = itemsToDownload.iterator();
				
				while (iterator.hasNext()) {
					Future<Integer> future  = (Future<Integer>) iterator.next();
					try {
						if(globalState.isLoginDisable()) {
							executor.shutdown();
							return;
						}
						// Blocks until this worker ends; the Integer result is ignored and only a
						// failure matters.
						future.get();
					} catch (ExecutionException e) {
						// A failed worker surfaces as a DownloadException that carries its own
						// Worker, which is kept so the same task can be run again.
						DownloadException downException = (DownloadException) e.getCause();
						listProblem.add(downException.getWorker());
					}
				}
				// Shutdown, followed by the busy wait below, ensures every first-pass task has
				// ended before the retries start.
				executor.shutdown();
				while(!executor.isTerminated());
				
				//Make again with the list of the futures that raise an exception while downloading.
				ExecutorService executorProblem = Executors.newFixedThreadPool(NUM_THREADS);
				// Each failed worker is resubmitted exactly once; if nothing failed, this pass
				// does no work and the method returns normally.
				List<Future<Integer>> itemsSecondProblem = new ArrayList<Future<Integer>>();
				Iterator<Worker> iteradorProb = listProblem.iterator();
				while(iteradorProb.hasNext()) {
					Worker worker = iteradorProb.next();
					itemsSecondProblem.add(executorProblem.submit(worker));
				}
				try {
					Iterator<Future<Integer>> iteradorFutureProb = itemsSecondProblem.iterator();
					Future<Integer> futureProb;
					while (iteradorFutureProb.hasNext()) {
						futureProb = iteradorFutureProb.next();
						if (globalState.isLoginDisable()) {
							executorProblem.shutdown();
							return;
						}
						// The first retry that fails leaves the loop for the catch below, and
						// later futures are not waited for.
						futureProb.get();						
					}
				} catch (ExecutionException e1) {
					// The new message joins the cause text to the wrapper's message, and the
					// ExecutionException is kept as the cause.
					if(e1.getCause() != null) 
						throw new Exception(e1.getCause().toString() + "  " +e1.getMessage(), e1);
					throw new Exception("Unable to download file, for no reason", e1);
				} finally {
					// Runs however the loop exits, including the early return on cancel, so the
					// retry pool is shut down in every case.
					executorProblem.shutdown();
				}
			}
		}
	}

}
