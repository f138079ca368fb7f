[
  {
    "img": "ad1.png",
    "link": "{base}/ads/ad1.html"
  },
  {
    "img": "ad2.png",
    "link": "{base}/ads/ad2.html"
  }
]
