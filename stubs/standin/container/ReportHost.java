package standin.container;

import com.ixnovia.reports.apimodel.Chain;
import com.ixnovia.reports.apimodel.ReportsModel;
import com.ixnovia.reports.apimodel.impl.ReportsModelFactoryImpl;
import com.ixnovia.reports.job.JobSpecification;
import com.ixnovia.reports.job.ReportExecutor;
import com.ixnovia.reports.job.TaskCancelMonitor;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.reports.persistence.StoreManager;
import com.ixnovia.tasks.Task;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the task scheduler that hosts the report executor, not the real thing: runs one
 * report job from its command line in the container stand-in.
 * <pre>
 * ReportHost model.xml chain data-file DESTINATION [key=value ...]
 * </pre>
 * The key=value pairs are the destination's params ("Storage filter" defaults to the chain's
 * storage filter); the data file is the job's user data, which the chain's first device reads.
 */
public class ReportHost {

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: ReportHost model.xml chain data-file DESTINATION [key=value ...]");
			System.exit(2);
		}
		Properties props = new Properties();
		props.setProperty(ReportsModelFactoryImpl.PATH_TO_XML_KEY, args[0]);
		props.setProperty(ReportsModelFactoryImpl.SOURCE_SPECIFY_KEY, ReportsModelFactoryImpl.FILE_RESOURCE);
		ReportsModel model = new ReportsModelFactoryImpl().newReportsModel(props);
		Chain chain = null;
		Chain[] chains = model.getChains();
		for (int i = 0; i < chains.length; i++) {
			if (args[1].equals(chains[i].getName()))
				chain = chains[i];
		}
		if (chain == null) {
			System.err.println("no chain " + args[1] + " in " + args[0]);
			System.exit(2);
		}
		DestEnum dest = (DestEnum) DestEnum.class.getField(args[3]).get(null);
		if (!dest.isServerSide()) {
			System.err.println(dest + " is a client-side destination; this host delivers to server-side ones");
			System.exit(2);
		}
		Map params = new HashMap();
		params.put(StoreManager.PARAM_STORAGE_FILTER, chain.getStorageFilter());
		for (int i = 4; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		String jobId = "host-" + System.currentTimeMillis();
		JobSpecification js = new JobSpecification(jobId, chain, dest, params, false, false, false, false, null, Locale.getDefault(), null, new TaskCancelMonitor(), null);
		js.setUserData(args[2]);

		Container.deploy();
		// the scheduler's task and user are not modelled: the job uses neither
		new ReportExecutor().execute(new Task() {}, null, js);
		System.out.println("job " + jobId + " delivered to " + dest);
	}
}
