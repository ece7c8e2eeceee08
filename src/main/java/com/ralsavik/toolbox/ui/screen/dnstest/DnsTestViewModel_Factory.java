/*
 * Builds DnsTestViewModel instances from three providers: a DNS test repository, a history DAO and
 * an operation logger. create wraps the providers in a factory, and get resolves each one and
 * passes the values to newInstance, which calls the view model constructor.
 */
package com.ralsavik.toolbox.ui.screen.dnstest;

import com.ralsavik.toolbox.data.dns.DnsTestHistoryDao;
import com.ralsavik.toolbox.data.dns.DnsTestRepository;
import com.ralsavik.toolbox.data.repository.OperationLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers rather than resolved values, so no dependency is looked up until get is called.
 */
public final class DnsTestViewModel_Factory implements Factory<DnsTestViewModel> {
  private final Provider<DnsTestRepository> dnsTestRepositoryProvider;

  private final Provider<DnsTestHistoryDao> dnsTestHistoryDaoProvider;

  private final Provider<OperationLogger> operationLoggerProvider;

  public DnsTestViewModel_Factory(
      Provider<DnsTestRepository> dnsTestRepositoryProvider,
      Provider<DnsTestHistoryDao> dnsTestHistoryDaoProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    this.dnsTestRepositoryProvider = dnsTestRepositoryProvider;
    this.dnsTestHistoryDaoProvider = dnsTestHistoryDaoProvider;
    this.operationLoggerProvider = operationLoggerProvider;
  }

  /**
   * Each call builds a new view model and asks each provider once, repository first. Whether the
   * dependencies are shared between calls depends on the providers.
   */
  @Override
  public DnsTestViewModel get() {
    return newInstance(dnsTestRepositoryProvider.get(), dnsTestHistoryDaoProvider.get(), operationLoggerProvider.get());
  }

  public static DnsTestViewModel_Factory create(
      Provider<DnsTestRepository> dnsTestRepositoryProvider,
      Provider<DnsTestHistoryDao> dnsTestHistoryDaoProvider,
      Provider<OperationLogger> operationLoggerProvider) {
    return new DnsTestViewModel_Factory(dnsTestRepositoryProvider, dnsTestHistoryDaoProvider, operationLoggerProvider);
  }

  /**
   * Builds the view model from dependencies the caller already holds, without providers. Its
   * parameter order must stay in step with the DnsTestViewModel constructor.
   */
  public static DnsTestViewModel newInstance(DnsTestRepository dnsTestRepository,
      DnsTestHistoryDao dnsTestHistoryDao, OperationLogger operationLogger) {
    return new DnsTestViewModel(dnsTestRepository, dnsTestHistoryDao, operationLogger);
  }
}
