/*
 * Helpers that turn a service entry map into lists of host and port ranges. buildHostPortConfig
 * unescapes the entry's ';'-separated host and port strings, pairs them by position, and splits
 * each item on '~' into from and to ends. For a non-zero address type it also rewrites host names
 * to IPv4 addresses through resolveHost and a name-to-address map. isSsoAuthorized, apart from
 * that path, tests an auth-type map for one fixed id and authorization value.
 */
package com.garsadex.vpn.client.service.setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingUtils
{
      /**
       * Null input gives "". &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
       */
      static public String unescapeHtml(String src)
      {
            String escapeHtml = "";

            if (src == null)
                  return escapeHtml;

            // The patterns hold no regex metacharacters, so replaceAll acts as a literal
            // replacement here.
            escapeHtml = src.replaceAll("&quot;", "\"");
            escapeHtml = escapeHtml.replaceAll("&quos;", "'");
            escapeHtml = escapeHtml.replaceAll("&lt;", "<");
            escapeHtml = escapeHtml.replaceAll("&gt;", ">");
            escapeHtml = escapeHtml.replaceAll("&amp;", "&");

            return escapeHtml;
      }

      static public Map<String, Object> buildHostPortConfig(Map<String, Object> configMap,
                  Map<String, Object> hostMap)
      {
            // configMap itself is mutated and returned, not a copy; null input gives null.
            Map<String, Object> resultConfigMap = configMap;
            if (configMap == null)
                  return resultConfigMap;

            // svc, type, host and port must all be present, and type must be a String holding an
            // integer, or the casts and toString calls throw.
            String service = configMap.get("svc").toString().toLowerCase();
            int addr_type = Integer.parseInt((String) configMap.get("type"));

            String host = unescapeHtml(configMap.get("host").toString());
            // A '%' not followed by a digit becomes "%25", the percent-encoding of '%': "a%b"
            // becomes "a%25b" and "x%" becomes "x%25", while "a%41" is left as is.
            host = host.replaceAll("%([^\\d]|$)", "%25$1");
            String[] hosts;
            if (host.trim().equals(""))
            {
                  hosts = new String[0];
            }
            else
            {
                  // split drops trailing empty strings, so "a;b;" gives two hosts; this matters
                  // because the host and port counts must match.
                  hosts = host.split(";");
            }

            ArrayList<Map<String, Object>> ipsList = new ArrayList<Map<String, Object>>();

            String portString = unescapeHtml(configMap.get("port").toString());
            String[] ports;
            if (portString.trim().equals(""))
            {
                  ports = new String[0];
            }
            else
            {
                  ports = portString.split(";");
            }

            ArrayList<Map<String, Object>> portsList = new ArrayList<Map<String, Object>>();

            // For these three services the host and port strings are not parsed; empty ips and
            // ports lists are stored and the map is returned.
            if (service.equals("REMOTEAPP".toLowerCase())
                        || service.equals("SHAREDESK".toLowerCase())
                        || service.equals("VIRTUALDESK".toLowerCase()))
            {
                  configMap.put("ips", ipsList);
                  configMap.put("ports", portsList);
            }
            else if (hosts.length != ports.length)
            {
                  // Hosts and ports pair by index, so unequal counts reject the whole entry with
                  // null.
                  resultConfigMap = null;
            }
            else
            {
                  for (int i = 0; i < hosts.length; i++)
                  {
                        Map<String, Object> ipsMap = new HashMap<String, Object>();
                        Map<String, Object> portsMap = new HashMap<String, Object>();

                        String hostItem = hosts[i];
                        // Skipping a host also skips the port at the same index, which keeps the
                        // pairing intact.
                        if (hostItem.trim().equals(""))
                        {
                              continue;
                        }

                        String[] subHostItem = hostItem.split("~");
                        String host_from = subHostItem[0];
                        // With address type 0 the host text is used as written; otherwise each end
                        // must resolve, and an item with an end that fails resolveHost is dropped.
                        if (addr_type != 0)
                        {
                              host_from = resolveHost(host_from, hostMap);
                              if (host_from == null)
                              {
                                    continue;
                              }
                        }

                        // Without '~' the range is a single host: "h" gives host_from = host_to =
                        // h, while "a~b" gives a and b.
                        String host_to = host_from;
                        if (subHostItem.length > 1)
                        {
                              host_to = subHostItem[1];
                              if (addr_type != 0)
                              {
                                    host_to = resolveHost(host_to, hostMap);
                                    if (host_to == null)
                                    {
                                          continue;
                                    }
                              }
                        }

                        ipsMap.put("host_from", host_from);
                        ipsMap.put("host_to", host_to);

                        String portItem = ports[i];
                        String[] subPortItem = portItem.split("~");
                        String portStr1 = subPortItem[0];
                        // Ports stay strings and are not parsed. Example: host "a~b;c" with port
                        // "80;90~99" and type 0 yields ips [{a,b},{c,c}] and ports
                        // [{80,80},{90,99}].
                        String portStr2 = portStr1;
                        if (subPortItem.length > 1)
                        {
                              portStr2 = subPortItem[1];
                        }

                        portsMap.put("port_from", portStr1);
                        portsMap.put("port_to", portStr2);

                        ipsList.add(ipsMap);
                        portsList.add(portsMap);
                  }

                  // If every item was skipped, the entry is rejected with null rather than stored
                  // with empty lists.
                  if (ipsList.size() > 0)
                  {
                        resultConfigMap.put("ips", ipsList);
                        resultConfigMap.put("ports", portsList);
                  }
                  else
                  {
                        resultConfigMap = null;
                  }
            }

            return resultConfigMap;
      }

      // Returns src with a mapped host name replaced by its address, or null if the host
      // does not resolve to an IPv4 address.
      static public String resolveHost(String src, Map<String, Object> hostMap)
      {
            String ret = src;
            String hostPart = src;

            //http[s]://a.b.com[:8080]/document/index.html
            int index = src.indexOf("://");
            if (-1 != index)
            {
                  //a.b.com:8080/document/index.html
                  hostPart = src.substring(index + ("://").length());

                  //a.b.com/document/index.html
                  index = hostPart.indexOf(":");
                  if (-1 != index)
                  {
                        hostPart = hostPart.substring(0, index);
                  }

                  //a.b.com
                  index = hostPart.indexOf("/");
                  if (-1 != index)
                  {
                        hostPart = hostPart.substring(0, index);
                  }
            }
            else
            {
                  //a.b.com:8080/document/index.html
                  String[] str = src.split("[:/]");
                  String first = str[0];
                  if (first.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}"))
                  {
                        ret = first;
                        return ret;
                  }
                  hostPart = first;
            }

            //a\\b\c
            String second_pre = "\\\\";
            // A "\\server\share" path keeps the text between the leading double backslash and the
            // next backslash, giving "server".
            index = hostPart.indexOf(second_pre);
            if (-1 != index)
            {
                  //a\b\c
                  hostPart = hostPart.substring(index + (second_pre).length());

                  //a
                  index = hostPart.indexOf("\\");
                  if (-1 != index)
                  {
                        hostPart = hostPart.substring(0, index);
                  }
            }

            String hostName = null;
            String hostAddr = hostPart;
            // hostName stays set only when hostMap has an entry for the host; it is then the text
            // replaced in the result.
            if (hostMap != null && hostMap.get(hostName = hostPart) != null)
            {
                  hostAddr = hostMap.get(hostName).toString();
            }
            else
            {
                  hostName = null;
            }

            String pattern = "(([0-9]{1,3})(\\.[0-9]{1,3}){3})";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(hostAddr);
            if (m.matches())
            {
                  if (hostName != null)
                  {
                        ret = ret.replace(hostName, hostAddr);
                  }
            }
            else
            {
                  ret = null;
            }

            return ret;
      }

      static public boolean isSsoAuthorized(Map<String, Object> authType)
      {
            boolean ret = false;
            if (authType == null)
            {
                  return ret;
            }

            // id must be a non-null String; the result is true only for id "-99" together with
            // SystemConfiguration.trueValue.
            String id = (String) authType.get("id");
            String authorization = (String) authType.get("authorization");
            if (id.equals("-99") && authorization.equals(SystemConfiguration.trueValue))
            {
                  ret = true;
            }

            return ret;
      }
}
