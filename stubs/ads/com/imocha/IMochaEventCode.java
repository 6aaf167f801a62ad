// Stand-in for the iMocha ad SDK's event codes.
package com.imocha;

public enum IMochaEventCode {
	downloadError1, downloadError2, downloadError3, downloadError5, adDownloadFinish
}
